/*
 * Builds an automatic incremental policy and stops if the backup service reports it as already
 * tracked; otherwise it commits with DriveStatus.LOCAL_EDIT and calls performSync with the negated
 * commit result, swallowing every failure except cancellation.
 */
package app.sync

import android.content.Context
import app.sync.network.DriveStatus
import java.util.concurrent.CancellationException

class RequestDeletionSyncAction(private val context: Context) {
    suspend operator fun invoke() {
        try {
            val policy = SyncRunPolicy.Factory.automaticIncremental()
            val tracked = SyncManager.backupService.trackPolicy(policy)
            if (tracked) {
                return
            }
            val sideEffectSource = SyncManager.commitOrRetry(context, policy, DriveStatus.LOCAL_EDIT)
            SyncManager.performSync(context, policy, false, !sideEffectSource)
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation still propagates.
            throw e
        } catch (e: Exception) {
            // other failures are ignored
        }
    }
}
