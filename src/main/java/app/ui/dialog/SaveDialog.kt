/*
 * Storage-permission prompt for saving a document. Factory.show builds and displays it. Content
 * setup logs the prompt's display, then attaches throttled confirm and cancel handlers that each
 * get this dialog and an integer.
 */
package app.ui.dialog

import pdf.scanner.scannerapp.free.pdfscanner.R
import android.app.Activity
import android.view.View
import app.details.menu.ActionDispatcher
import app.details.menu.SettingsLambda
import app.ui2.BaseBottomSheetDialog
import app.util4.AnalyticsLogger
import app.util4.setThrottledClickListener

class SaveDialog(
    val activity: Activity,
    val mode: Int
) : BaseBottomSheetDialog(activity) {

    object Factory {
        fun show(
            activity: Activity,
            mode: Int
        ): SaveDialog {
            return SaveDialog(activity, mode).apply {
                showDialog()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.layout_dialog_save_document

    override fun setupBeforeContent() {
        AnalyticsLogger.instance.post("permissions", "storage_dialog_show_save")
    }

    override fun setupAfterContent() {

        // 🔥 Confirm
        findViewById<View>(R.id.btnConfirm)?.setThrottledClickListener(
            600,
            SettingsLambda(
                this, 2
            ),
        )

        // ❌ Cancel
        findViewById<View>(R.id.btnCancel)?.setThrottledClickListener(
            600,
            ActionDispatcher(
                this, 4
            ),
        )

        // No cancel listener is set here, so back or swipe dismissal reaches neither handler, and
        // taps outside the sheet do not close it.
        setCanceledOnTouchOutside(false)
    }
}
