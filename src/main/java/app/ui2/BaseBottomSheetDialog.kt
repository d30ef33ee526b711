/*
 * Base bottom sheet that builds its content in a fixed order (setupBeforeContent, the layout,
 * setupAfterContent) and opens fully expanded. On API 35 and above it also manages the
 * navigation-bar area itself. On each onStart it finds or creates a tagged placeholder view at the
 * bottom of the dialog's decor view. It then installs a NavigationBarInsetListener that sizes the
 * placeholder and pads the owner activity's content; onStop removes that listener. Callers run
 * setup or initContent before show, or use showDialog to do both.
 */
package app.ui2

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.children
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import pdf.scanner.scannerapp.free.pdfscanner.R

abstract class BaseBottomSheetDialog(
    private val ownerActivity: Activity,
    theme: Int,
) : BottomSheetDialog(ownerActivity, theme) {

    constructor(ownerActivity: Activity) : this(ownerActivity, R.style.BottomSheetDialogTheme)

    abstract fun getLayoutId(): Int

    val backgroundColor = Color.WHITE
    val lightStatusBars = true

    val placeholderTag = "NavigationBarPlaceholder"

    abstract fun setupBeforeContent()
    abstract fun setupAfterContent()

    final override fun onStart() {
        super.onStart()

        // Below API 35 none of the placeholder or bar-appearance work runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            val window = window ?: return

            // Lấy container nội dung của Activity chứa dialog
            val activityContent = ownerActivity.findViewById<ViewGroup>(android.R.id.content)
            val dialogDecorView = window.decorView as ViewGroup

            // The placeholder is looked up by tag, so a second onStart reuses the view already
            // added instead of stacking another one.
            val actualPlaceholder = dialogDecorView.children.find { it.tag == placeholderTag }
                ?: View(window.context).apply { tag = placeholderTag }

            actualPlaceholder.setBackgroundColor(backgroundColor)

            if (dialogDecorView.indexOfChild(actualPlaceholder) == -1) {
                // The height starts at 0; the inset listener sets it to the navigation-bar height
                // once insets are applied.
                dialogDecorView.addView(
                    actualPlaceholder, FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        0
                    ).apply { gravity = Gravity.BOTTOM })
            }

            // Apply listener
            val insetsListener =
                NavigationBarInsetListener(ownerActivity, actualPlaceholder, activityContent)
            ViewCompat.setOnApplyWindowInsetsListener(dialogDecorView, insetsListener)

            val statusActivity = ownerActivity.window
            val statusContainer = ownerActivity.window.decorView

            WindowInsetsControllerCompat(statusActivity, statusContainer).isAppearanceLightStatusBars =
                lightStatusBars

            // White has luminance 1.0, which is above 0.5, so the navigation-bar icons are drawn
            // dark over the white placeholder.
            val isLightBackground = ColorUtils.calculateLuminance(backgroundColor) > 0.5

            WindowInsetsControllerCompat(window, dialogDecorView).isAppearanceLightNavigationBars =
                isLightBackground
        }
    }

    final override fun onStop() {
        super.onStop()
        window?.decorView?.let { ViewCompat.setOnApplyWindowInsetsListener(it, null) }
    }

    /** Builds the content (same as [initContent]); callers run it before show(). */
    fun setup() = initContent()

    fun initContent() {
        setupBeforeContent()
        setContentView(getLayoutId())
        setupAfterContent()
    }

    /** Builds the content and shows the sheet. */
    fun showDialog() {
        initContent()
        show()
    }

    override fun show() {
        // Nothing is shown while the owner activity is finishing.
        if (ownerActivity.isFinishing) return
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        super.show()
        try {
            // design_bottom_sheet is the Material library's sheet container. Setting
            // STATE_EXPANDED after super.show() opens the sheet at full height rather than at its
            // peek height. Any Error or Exception here is only logged, and the sheet stays visible
            // in its default state.
            findViewById<FrameLayout>(R.id.design_bottom_sheet)?.let { bottomSheet ->
                val behavior = BottomSheetBehavior.from(bottomSheet)


                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        } catch (e: Error) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
