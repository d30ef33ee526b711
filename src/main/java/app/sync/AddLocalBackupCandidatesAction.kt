/*
 * Callable suspend action that hands its stored timestamp and two insertion-ordered candidate sets
 * to the drive repository's merge.
 */
package app.sync

import kotlinx.coroutines.CoroutineScope

internal class AddLocalBackupCandidatesAction(
    private val timestamp: Long,
    private val localCandidates: LinkedHashSet<String>,
    private val backupCandidates: LinkedHashSet<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Sync3.driveRepository.mergeBackupSets(timestamp, localCandidates, backupCandidates)
    }
}
