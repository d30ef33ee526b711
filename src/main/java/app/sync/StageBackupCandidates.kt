/*
 * A suspend function of a coroutine scope that ignores the scope and passes both id sets to
 * addPendingReconciliation.
 */
package app.sync

import kotlinx.coroutines.CoroutineScope

internal class StageBackupCandidates(
    private val localIds: LinkedHashSet<String>,
    private val remoteIds: LinkedHashSet<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        SyncManager.driveRepository.addPendingReconciliation(localIds, remoteIds)
    }
}
