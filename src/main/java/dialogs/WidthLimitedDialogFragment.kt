/*
 * Shows a dialog that the user cannot dismiss by back press or outside touch. Each time it starts,
 * it resizes its window to a capped share of the screen width, at full height, with a transparent
 * background.
 */
package dialogs

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.ui2.BaseDialogFragment
import pdf.scanner.scannerapp.free.pdfscanner.R

/**
 * A DialogFragment that limits its width to 30% of the screen, at most 400dp,
 * instead of taking up the full screen width
 */
class WidthLimitedDialogFragment : BaseDialogFragment() {

    override fun getWidthRatio(): Float {
        return 0.3f
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_width_limited
    }

    override fun initView(view: View, owner: FragmentActivity) {
        isCancelable = false
    }

    override fun onStart() {
        // Any exception here, including one from super.onStart, is only printed, and the window
        // keeps whatever layout it had.
        try {
            super.onStart()

            val dialog = this.dialog
            if (dialog != null) {
                val context = getContext()
                if (context != null) {
                    // Converts the screen width to dp and rounds it. For example, 1080px at
                    // density 2.625 gives 411dp, so the dialog is 123.3dp, or about 324px.
                    val screenWidth = (context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().density + 0.5).toInt()
                    val widthDp = screenWidth * 0.3f

                    val maxDp = 400.0f

                    // The 400dp cap only takes effect on screens wider than about 1333dp.
                    val finalWidthDp: Float = if (widthDp > maxDp) maxDp else widthDp

                    val dialogWidthPx = (finalWidthDp * context.getResources().getDisplayMetrics().density + 0.5).toInt()

                    val window = dialog.window
                    if (window != null) {
                        window.setLayout(dialogWidthPx, ViewGroup.LayoutParams.MATCH_PARENT)
                        window.setBackgroundDrawableResource(android.R.color.transparent)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
