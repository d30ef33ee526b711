/*
 * Storage-permission prompt shown before sharing a PDF, drawn with the transparent bottom style.
 * Factory.show creates and displays it. Setup logs the display, then attaches throttled confirm
 * and cancel handlers that each receive this dialog and an integer.
 */
package app.ui.dialog

import pdf.scanner.scannerapp.free.pdfscanner.R
import android.view.View
import app.details.menu.OptionLambda
import photopreview.OptionClickListener
import app.ui2.BaseBottomSheetDialog
import app.util4.AnalyticsLogger
import app.util4.setThrottledClickListener
import share.BaseShareActivity

class ShareDialog(
    val activity: BaseShareActivity,
    val mode: Int
) : BaseBottomSheetDialog(activity, R.style.TransparentBottomDialog) {

    object Factory {
        fun show(
            activity: BaseShareActivity,
            mode: Int
        ): ShareDialog {
            return ShareDialog(activity, mode).apply {
                showDialog()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.layout_dialog_share_pdf

    override fun setupBeforeContent() {
        AnalyticsLogger.instance.post("permissions", "storage_dialog_show_sharepdf")
    }

    override fun setupAfterContent() {

        // 🔥 Confirm
        findViewById<View>(R.id.btnConfirm)?.setThrottledClickListener(
            600,
            OptionClickListener(
                this, 6
            ),
        )

        // ❌ Cancel
        findViewById<View>(R.id.btnCancel)?.setThrottledClickListener(
            600,
            OptionLambda(
                this, 4
            ),
        )

        // Taps outside are ignored, and with no cancel listener set, back or swipe dismissal
        // reaches neither handler.
        setCanceledOnTouchOutside(false)
    }

}
