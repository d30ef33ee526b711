package app.drive.dialog

import android.app.Activity
import android.view.View
import app.permission.NotificationPermission
import app.ui2.BaseBottomSheetDialog
import app.util4.setThrottledClickListener
import pdf.scanner.scannerapp.free.pdfscanner.R

/**
 * Shown after sign-in while notifications are not allowed: backup progress is shown as a
 * notification, so OK asks for the permission (request code 7097).
 */
class ConfirmDialog(private val activity: Activity) : BaseBottomSheetDialog(activity, R.style.CustomBottomSheetBottomStyle) {

    override fun getLayoutId() = R.layout.dialog_sync_notification

    override fun setupBeforeContent() {}

    override fun setupAfterContent() {
        findViewById<View?>(R.id.btnNotificationOk)?.setThrottledClickListener(600L) {
            dismiss()
            NotificationPermission.requestNotificationPermission(activity, 7097)
        }
        findViewById<View?>(R.id.btnNotificationCancel)?.setThrottledClickListener(600L) { dismiss() }
    }
}
