package app.actions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.quota.StorageQuota
import app.sync.SyncManager
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncBackupActivity

object StorageQuotaCoroutine {
    suspend fun run(activity: SyncBackupActivity) {
        // Collects only while started and restarts on each start.
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            val channel = SyncManager.connectivityChannel
            channel.storageQuotaFlow(activity).collect { quota: StorageQuota? ->
                if (!activity.isDebugUnlimited && quota != null) {
                    activity.updateStorageUsage(quota)
                }
            }
        }
    }
}
