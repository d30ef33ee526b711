/*
 * Shows the sync_logout bottom sheet and logs a show event before its content is set up. It then
 * wires the logout and cancel buttons to click objects that get this dialog with the numbers 3 and
 * 2, and attaches a cancel listener.
 */
package app.drive.dialog

import android.app.Activity
import android.view.View
import app.ellelor.MultiActionListener
import app.click.DispatchAction
import app.ui2.BaseBottomSheetDialog
import app.util4.AnalyticsLogger
import app.util4.setThrottledClickListener
import pdf.scanner.scannerapp.free.pdfscanner.R

class SyncLogoutDialog(
    val activity: Activity, val listener: Callback?
) : BaseBottomSheetDialog(activity, R.style.CustomBottomSheetBottomStyle) {

    interface Callback { fun onLogout() }

    override fun getLayoutId() = R.layout.dialog_sync_logout

    override fun setupBeforeContent() {
        AnalyticsLogger.instance.logSync("sync_logout_show")
    }

    override fun setupAfterContent() {
        findViewById<View?>(R.id.btnLogout)?.setThrottledClickListener(600L, MultiActionListener(this, 3))
        findViewById<View?>(R.id.btnCancel)?.setThrottledClickListener(600L, DispatchAction(this, 2))
        // Cancelling the sheet, as by back press, goes to this listener rather than to either
        // button's handler.
        setOnCancelListener(SyncLogoutCancelListener())
    }
}
