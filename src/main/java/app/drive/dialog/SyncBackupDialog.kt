/*
 * Shows a bottom sheet built from dialog_sync_backup; its restore and cancel buttons each hand
 * this dialog and a fixed number (3 and 2) to their own click object.
 */
package app.drive.dialog

import android.app.Activity
import android.view.View
import app.click.ActionDispatcher
import app.click.ViewClickHandler
import app.ui2.BaseBottomSheetDialog
import app.util4.setThrottledClickListener
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncBackupActivity

class SyncBackupDialog(
    activity: Activity, val listener: SyncBackupActivity.ActivityReference?
) : BaseBottomSheetDialog(activity, R.style.CustomBottomSheetBottomStyle) {
    
    override fun getLayoutId() = R.layout.dialog_sync_backup

    override fun setupBeforeContent() {}

    override fun setupAfterContent() {
        // The safe call leaves the button unwired, with no error, when the inflated layout lacks
        // this id.
        findViewById<View?>(R.id.btnRestore)?.setThrottledClickListener(600L, ActionDispatcher(this, 3))

        findViewById<View?>(R.id.btnBackupCancel)?.setThrottledClickListener(600L, ViewClickHandler(this, 2))
    }
}
