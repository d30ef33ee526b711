/*
 * Enqueues remote deletes for the manager's googleId, passing remoteIds as folder identifiers and
 * remoteIdsAll as document identifiers to the operation repository.
 */
package app.sync7

class ClearRemoteDeletesAction(
    private val manager: LocalRecordManager,
    private val remoteIds: Collection<String>,
    private val remoteIdsAll: Collection<String>,
) {
    suspend fun execute() {
        manager.operationRepo.enqueueRemoteDeletes(
            accountId = manager.googleId,
            folderUuids = remoteIds,
            documentUuids = remoteIdsAll,
        )
    }
}
