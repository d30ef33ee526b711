/*
 * Passes the application context, not the activity, to SyncManager.syncAfterDelay.
 */
package app.actions

import app.sync.SyncManager
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncBackupActivity

object BackupMethodMenuCoroutine {
    suspend fun run(activity: SyncBackupActivity) {
        SyncManager.syncAfterDelay(activity.applicationContext)
    }
}
