/*
 * Runs one manual sync for the activity on the IO dispatcher after checking whether restore is
 * possible. However it ends, the running and missing-account flags are cleared and the current
 * sync state is pushed back to the activity.
 */
package app.actions

import app.log.ErrorLogger
import app.sync.SyncManager
import app.sync.SyncRunPolicy
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncBackupActivity

object ManualBackupCoroutine {
    suspend fun run(activity: SyncBackupActivity, policy: SyncRunPolicy) {
        try {
            val canRestore = withContext(Dispatchers.IO) {
                SyncManager.canRestore(activity.applicationContext)
            }
            if (!canRestore) {
                // Set before the sync starts so the state refresh right after it can reflect the
                // missing account.
                activity.isCloudAccountMissing = true
                activity.onSyncStateChanged(SyncManager.connectivityChannel.syncStateFlow(activity).value)
            }
            withContext(Dispatchers.IO) {
                SyncManager.performSync(activity.applicationContext, policy, false, false)
            }
        } catch (e: CancellationException) {
            // Cancellation propagates instead of being logged
            throw e
        } catch (e: Exception) {
            // Other errors are logged and not rethrown.
            ErrorLogger.logError("sync3_backup_manual", e)
        } finally {
            activity.isSyncRunning = false
            activity.isCloudAccountMissing = false
            activity.onSyncStateChanged(SyncManager.connectivityChannel.syncStateFlow(activity).value)
        }
    }
}
