/*
 * Storage-permission test sheet whose confirm and cancel buttons get throttled handlers, each
 * given this dialog and an integer. It logs no analytics, has no factory, and sets no cancel
 * listener or outside-touch rule.
 */
package app.ui.dialog

import pdf.scanner.scannerapp.free.pdfscanner.R
import android.view.View
import app.ads2.BaseStatusBarActivity
import app.details.menu.MoreMenuCommandHandler
import app.details.menu.MoreMenuDispatchHandler
import app.ui2.BaseBottomSheetDialog
import app.util4.setThrottledClickListener

class StorageDialog(val activity: BaseStatusBarActivity) :
    BaseBottomSheetDialog(
        activity,
        R.style.TransparentBottomDialog
    ) {

    override fun getLayoutId(): Int {
        return R.layout.layout_storage_permission_test_dialog
    }

    override fun setupBeforeContent() {
        //all the analytics calls should be here
    }

    override fun setupAfterContent() {


        findViewById<View>(R.id.btnConfirm)?.setThrottledClickListener(
            600,
            MoreMenuDispatchHandler(
                this, 3
            )
        )
        findViewById<View>(R.id.btnCancel)?.setThrottledClickListener(
            600,
            MoreMenuCommandHandler(
                this, 4
            )
        )

    }

}
