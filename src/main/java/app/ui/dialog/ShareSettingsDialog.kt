/*
 * Storage-settings sheet for PDF sharing, drawn with the transparent bottom style. Factory.show
 * creates and displays it. Setup logs the display, then attaches throttled confirm and cancel
 * handlers that each receive this dialog and an integer.
 */
package app.ui.dialog

import pdf.scanner.scannerapp.free.pdfscanner.R
import android.view.View
import app.data.CaptureLambda
import app.ellelor.TaggedLambda
import app.ui2.BaseBottomSheetDialog
import app.util4.AnalyticsLogger
import app.util4.setThrottledClickListener
import share.BaseShareActivity

class ShareSettingsDialog(
    val activity: BaseShareActivity,
    val mode: Int
) : BaseBottomSheetDialog(activity, R.style.TransparentBottomDialog) {

    object Factory {
        fun show(
            activity: BaseShareActivity,
            mode: Int
        ): ShareSettingsDialog {
            return ShareSettingsDialog(activity, mode).apply {
                showDialog()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.layout_dialog_share_settings

    override fun setupBeforeContent() {
        AnalyticsLogger.instance.post("permissions", "storage_set_show_sharepdf")
    }

    override fun setupAfterContent() {

        // 🔥 Confirm
        findViewById<View>(R.id.btnConfirm)?.setThrottledClickListener(
            600,
            TaggedLambda(
                this, 5
            ),
        )

        // ❌ Cancel
        findViewById<View>(R.id.btnCancel)?.setThrottledClickListener(
            600,
            CaptureLambda(
                this, 3
            ),
        )

        // Taps outside are ignored, and with no cancel listener set, back or swipe dismissal
        // reaches neither handler.
        setCanceledOnTouchOutside(false)
    }
}
