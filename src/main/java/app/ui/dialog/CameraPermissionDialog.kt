/*
 * Bottom sheet asking for camera permission, built and shown in one step by the companion factory.
 * Before content it logs a display event. After content it attaches throttled handlers to the
 * confirm and cancel buttons and a cancel listener for back or swipe dismissal, each given this
 * dialog and an integer. The handlers reach the activity, request code and callback through the
 * read-only aliases.
 */
package app.ui.dialog

import pdf.scanner.scannerapp.free.pdfscanner.R
import android.view.View
import app.click.CameraHolder
import app.click.ViewClickHandler2
import app.click.ViewEventHandler
import app.ui.listener.TaggedCancelListener
import app.ui2.BaseActivity
import app.ui2.BaseBottomSheetDialog
import app.util4.AnalyticsLogger
import app.util4.setThrottledClickListener

class CameraPermissionDialog(
    @JvmField val activity: BaseActivity,
    @JvmField val mode: Int,
    @JvmField val listener: CameraHolder?
) : BaseBottomSheetDialog(activity) {

    /** The names the click handlers read: the activity asking, its request code, its callback. */
    val host: BaseActivity get() = activity
    val requestCode: Int get() = mode
    val callback: CameraHolder? get() = listener

    /**
     * create only forwards to show, so both return a dialog that is already visible.
     */
    companion object Factory {
        fun create(
            activity: BaseActivity,
            mode: Int,
            listener: CameraHolder?
        ): CameraPermissionDialog = show(activity, mode, listener)

        fun show(
            activity: BaseActivity,
            mode: Int,
            listener: CameraHolder?
        ): CameraPermissionDialog {
            return CameraPermissionDialog(activity, mode, listener).apply {
                // Content is initialised before show() so the layout and handlers exist when the
                // sheet appears.
                initContent()
                this.show()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.layout_camera_permission_dialog

    override fun setupBeforeContent() {
        // Track analytics
        AnalyticsLogger.instance.post("permissions", "camera_dialog_show")
    }

    override fun setupAfterContent() {
        // 🔥 Confirm button
        findViewById<View>(R.id.btnConfirm)?.setThrottledClickListener(
            600L,
            ViewClickHandler2(this, 7)
        )

        // ❌ Cancel button
        findViewById<View>(R.id.btnCancel)?.setThrottledClickListener(
            600L,
            ViewEventHandler(this, 5)
        )

        // 🔥 Handle dismiss (swipe down / back press)
        setOnCancelListener(
            TaggedCancelListener(this, 1)
        )

        // Taps outside the sheet do not dismiss it, so it closes only through the buttons or a
        // cancel gesture.
        setCanceledOnTouchOutside(false)
    }
}
