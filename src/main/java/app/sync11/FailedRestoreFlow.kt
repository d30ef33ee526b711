/*
 * A callable that narrows the repository stream to items still restorable or failed and passes it
 * through RestorableItemsFlow.
 */
package app.sync11

import app.sync.repo.RestoreManager
import app.sync4.SyncState
import kotlinx.coroutines.flow.Flow

class FailedRestoreFlow : (RestoreManager, String) -> Flow<List<SyncState>> {
    override fun invoke(repo: RestoreManager, googleId: String): Flow<List<SyncState>> =
        RestorableItemsFlow(
            repo.observeItems(
                googleId = googleId,
                states = setOf("restorable", "failed")
            )
        )
}
