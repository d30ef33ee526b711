/*
 * Feeds sync states from the manager's connectivity channel into the backup activity, collecting
 * only while the activity is started and restarting each time it starts again. The call suspends
 * until the activity is destroyed.
 */
package app.actions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.sync.SyncManager
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncBackupActivity

class SyncStateCollector(private val activity: SyncBackupActivity) {

    suspend fun collectSyncState() {
        val syncStates = SyncManager.connectivityChannel.attach(activity)
        // Collects only while the activity is at least started
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            syncStates.collect { state ->
                activity.onSyncStateChanged(state)
            }
        }
    }
}
