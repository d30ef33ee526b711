/*
 * A callable that observes items not yet restored, failed ones included, and hands that stream
 * with the owning runtime to RestoreQueueFlow.
 */
package app.sync11

import app.sync.repo.RestoreManager
import app.sync4.SyncState
import kotlinx.coroutines.flow.Flow

class InProgressRestoreFlow(val owner: BackupRuntime) :
    (RestoreManager, String) -> Flow<List<SyncState>> {
    override fun invoke(repo: RestoreManager, googleId: String): Flow<List<SyncState>> =
        RestoreQueueFlow(
            repo.observeItems(
                googleId = googleId,
                states = setOf("restorable", "restore_requested", "restoring", "failed")
            ),
            owner
        )
}
