/*
 * A callable that turns a repository and a googleId into a flow of restore items, leaving the
 * owning runtime to choose which items count as active from the stored items and its restore
 * state.
 */
package app.sync11

import app.sync.repo.RestoreManager
import app.sync4.SyncState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

class ActiveRestoreFlow(val owner: BackupRuntime) :
    (RestoreManager, String) -> Flow<List<SyncState>> {
    /**
     * combine emits only after both flows have emitted once, then again on each later change.
     */
    override fun invoke(repo: RestoreManager, googleId: String): Flow<List<SyncState>> =
        // Items in any restore stage, combined with the runtime's current restore state
        combine(
            repo.observeItems(
                googleId = googleId,
                states = setOf(
                    "restorable",
                    "restore_requested",
                    "restoring",
                    "restored",
                    "synced",
                    "failed"
                )
            ),
            owner.config.restoreState
        ) { items, restoreState -> owner.activeRestoreItems(items, restoreState) }
}
