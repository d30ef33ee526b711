/*
 * Base dialog fragment that inflates a layout without a title bar and sizes the window to a share
 * of the screen width, capped at 400 dp. It dismisses itself when recreated from saved state:
 * onSaveInstanceState marks the bundle and onActivityCreated reads that mark back. A dialog
 * rebuilt after a configuration change or a process restore therefore closes instead of
 * reappearing. Showing and dismissing go through methods that log failures rather than throw.
 */
package app.ui2

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import kotlin.math.min

abstract class BaseDialogFragment : DialogFragment() {
    abstract fun getLayoutId(): Int
    open fun getWidthRatio(): Float = 0.83f
    val dismissOnRecreate: Boolean = true

    abstract fun initView(view: View, activity: FragmentActivity)

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(getLayoutId(), container)
        // The no-title feature is requested before the dialog window receives this view.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        activity?.let { initView(view, it) }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (dismissOnRecreate && savedInstanceState?.getBoolean("kb_csism") == true) {
            safeDismiss()
        }
    }

    final override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("kb_csism", true)
    }

    override fun onStart() {
        try {
            super.onStart()
            val dialog = dialog ?: return
            val activity = activity ?: return
            val dm = activity.resources.displayMetrics
            // The width in dp is rounded to a whole number before the ratio is applied, then
            // capped at 400. For 1080 px at density 2.75: 393 dp × 0.83 ≈ 326 dp, which gives 897
            // px. For 1600 px at density 2: 800 dp × 0.83 = 664 dp, capped to 400 dp, which gives
            // 800 px.
            val width = min((dm.widthPixels / dm.density + 0.5).toInt() * getWidthRatio(), 400f)
            val window = dialog.window ?: return
            window.setLayout((width * dm.density + 0.5).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
            window.setBackgroundDrawableResource(android.R.color.transparent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Dark status-bar icons over this dialog's window when [light]. */
    fun setLightStatusBars(light: Boolean) {
        val window = dialog?.window ?: return
        androidx.core.view.WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = light
    }

    fun safeDismiss() {
        try {
            dismissAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showDialog(fragmentManager: FragmentManager) {
        try {
            // Gỡ fragment cũ (nếu có) rồi hiển thị lại
            fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            show(fragmentManager, this@BaseDialogFragment::class.java.simpleName)
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                fragmentManager.beginTransaction()
                    .add(this, this@BaseDialogFragment::class.java.simpleName)
                    .commitAllowingStateLoss()
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }
}
