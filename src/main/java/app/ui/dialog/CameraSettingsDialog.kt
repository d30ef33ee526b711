/*
 * Bottom sheet using the camera settings layout and transparent style. On display it logs an
 * analytics event. It then routes confirm, cancel and back or swipe dismissal to throttled
 * handlers that each receive this dialog and an integer.
 */
package app.ui.dialog

import pdf.scanner.scannerapp.free.pdfscanner.R
import ai.document.actions.ClickActionHandler
import ai.document.actions.ViewClickHandler
import android.view.View
import app.ads2.BaseStatusBarActivity
import app.clicklisteners.CameraSettingsCancelListener
import app.ui2.BaseBottomSheetDialog
import app.util4.AnalyticsLogger
import app.util4.setThrottledClickListener

class CameraSettingsDialog(
    val activity: BaseStatusBarActivity,
    val mode: Int,
    val listener: Listener?
) : BaseBottomSheetDialog(activity, R.style.TransparentBottomDialog) {


    /**
     * Two-callback contract held on the listener property; no code in this class calls it
     * directly.
     */
    interface Listener {
        fun onConfirm()
        fun onCancel()
    }

    override fun getLayoutId(): Int = R.layout.layout_camera_settings_dialog

    override fun setupBeforeContent() {
        AnalyticsLogger.instance.post("permissions", "camera_set_show")
    }

    override fun setupAfterContent() {
        // 🔥 Confirm
        findViewById<View>(R.id.btnConfirm)?.setThrottledClickListener(
            600L,
            ViewClickHandler(this, 5)
        )

        // ❌ Cancel
        findViewById<View>(R.id.btnCancel)?.setThrottledClickListener(
            600L,
            ClickActionHandler(this, 3)
        )

        // 🔥 Dismiss (back / swipe)
        setOnCancelListener(
            CameraSettingsCancelListener(this, 1)
        )

        // Outside taps are ignored, so the sheet closes only through the buttons or back or swipe.
        setCanceledOnTouchOutside(false)
    }
}
