/*
 * Storage-permission prompt for importing, shown through Factory.show with an optional
 * StorageImportListener kept on the listener property. Setup logs the display. It then binds
 * throttled confirm and cancel handlers that each get this dialog and an integer. Back or swipe
 * cancellation goes to StorageImportCancelListener, which receives only the dialog.
 */
package app.ui.dialog

import pdf.scanner.scannerapp.free.pdfscanner.R
import android.view.View
import app.ads2.BaseStatusBarActivity
import app.details.menu.ActionLambda
import app.details.menu.MoreMenuOptionHandler
import app.storage.StorageImportListener
import app.ui2.BaseBottomSheetDialog
import app.util4.AnalyticsLogger
import app.util4.setThrottledClickListener

class StorageImportDialog(
    val activity: BaseStatusBarActivity,
    val mode: Int,
    val listener: StorageImportListener?
) : BaseBottomSheetDialog(activity, R.style.TransparentBottomDialog) {

    object Factory {

        fun show(
            activity: BaseStatusBarActivity,
            mode: Int,
            listener: StorageImportListener?
        ): StorageImportDialog {
            return StorageImportDialog(activity, mode, listener).apply {
                showDialog()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.layout_storage_import_dialog

    override fun setupBeforeContent() {
        AnalyticsLogger.instance.post("permissions", "storage_dialog_show_import")
    }

    override fun setupAfterContent() {

        // ✅ Confirm button
        findViewById<View>(R.id.btnConfirm)?.setThrottledClickListener(
            600,
            MoreMenuOptionHandler(
                this, 6
            )
        )

        // ❌ Cancel button
        findViewById<View>(R.id.btnCancel)?.setThrottledClickListener(
            600,
            ActionLambda(
                this, 3
            )
        )

        // Handle dismiss (back press / swipe down)
        setOnCancelListener(
            StorageImportCancelListener(this)
        )

        // Outside taps do not dismiss it, leaving the buttons and the cancel path as the ways out.
        setCanceledOnTouchOutside(false)
    }

}
