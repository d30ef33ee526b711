/*
 * Feeds storage quota updates from the shared connectivity channel into the activity while it is
 * at least STARTED.
 */
package app.actions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.drive2.DriveStorageQuota
import app.sync.SyncManager
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncBackupActivity

object StorageQuotaCoroutine {
    suspend fun run(activity: SyncBackupActivity) {
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            val channel = SyncManager.connectivityChannel
            channel.storageQuotaFlow(activity).collect { quota: DriveStorageQuota? ->
                if (!activity.debugUnlimited && quota != null) {
                    activity.updateStorageUsage(quota)
                }
            }
        }
    }
}
