/*
 * Fills a bottom sheet's shared message layout with the sync title and warning, and only OK starts
 * the backup. The views are filled in setupAfterContent, once the content exists; nothing is
 * needed before it.
 */
package drive

import android.app.Activity
import android.widget.TextView
import app.ui2.BaseBottomSheetDialog
import pdf.scanner.scannerapp.free.pdfscanner.R

/** Asks before backing up to Google Drive, with the warning about the backup folder. */
class DriveSyncDialog(activity: Activity, val listener: Listener?) : BaseBottomSheetDialog(activity) {

    interface Listener {
        fun onSyncConfirmed()
    }

    override fun getLayoutId(): Int = R.layout.dialog_core_message

    override fun setupBeforeContent() {}

    override fun setupAfterContent() {
        findViewById<TextView>(R.id.core_dialog_title)?.setText(R.string.sync_service_title)
        findViewById<TextView>(R.id.core_dialog_message)?.setText(R.string.sync_warning)
        findViewById<TextView>(R.id.core_dialog_negative)?.apply {
            setText(android.R.string.cancel)
            setOnClickListener { dismiss() }
        }
        findViewById<TextView>(R.id.core_dialog_positive)?.apply {
            setText(android.R.string.ok)
            // Dismisses first and then tells the listener, so the sheet is already closing when
            // the backup starts. Cancel and other dismissals never call it.
            setOnClickListener {
                dismiss()
                listener?.onSyncConfirmed()
            }
        }
    }
}
