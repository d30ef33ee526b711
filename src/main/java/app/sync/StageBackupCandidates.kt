package app.sync

internal class StageBackupCandidates(
    private val localIds: LinkedHashSet<String>,
    private val remoteIds: LinkedHashSet<String>,
) {
    suspend operator fun invoke() {
        // Both sets are passed as given, keeping their insertion order.
        SyncManager.driveRepository.updateLanes(localIds, remoteIds)
    }
}
