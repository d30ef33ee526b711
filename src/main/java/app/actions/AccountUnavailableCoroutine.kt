/*
 * Forwards each non-null state from the shared connectivity channel to finishSyncActivities, but
 * only while the activity is resumed.
 */
package app.actions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.sync.SyncManager
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncBackupActivity
import pdf.scanner.scannerapp.free.pdfscanner.drive.finishSyncActivities

object AccountUnavailableCoroutine {
    suspend fun run(activity: SyncBackupActivity) {
        // Suspends until the activity is destroyed, cancelling the collector whenever it drops
        // below RESUMED and restarting it on resume.
        activity.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            SyncManager.connectivityChannel.stateHolder.collect { state ->
                if (state != null) {
                    finishSyncActivities(activity, state)
                }
            }
        }
    }
}
