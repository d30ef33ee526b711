package dialog

import ai.document.actions.ViewClickHandler
import android.view.View
import app.click.ViewDelayedActionHandler
import app.util4.setDefaultThrottledClickListener
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncBackupActivity

/**
 * Binds the backup screen's cloud-backup switch (turning it off asks first) and its backup-method
 * row (auto/manual popup).
 */
class CloudBackupLoader(private val activity: SyncBackupActivity) {
    fun bind() {
        activity.swCloudBackup.setDefaultThrottledClickListener { ViewDelayedActionHandler(activity, 3).invoke(it) }
        activity.findViewById<View>(R.id.action_backup_method)
            .setDefaultThrottledClickListener { ViewClickHandler(activity, 2).invoke(it) }
    }
}
