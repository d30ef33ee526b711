/*
 * Restores the pull side of the delta in two phases and returns their operations concatenated,
 * upserts first. The pending phase also receives the initial backup deferred and the ids already
 * upserted. Both phases share the pending restore ids from the snapshot's remote view.
 */
package app.sync10

import app.sync.result.FileResult
import app.sync5.SyncDelta
import app.sync7.LocalChange
import app.sync7.LocalRecord
import sync.remote.RemoteRecord

internal data class RestoreTrack(
    private val executor: SyncExecutor,
    private val transferState: SyncDelta,
    private val label: String,
    private val backupConfig: LocalChange,
    private val localRecord: LocalRecord,
    private val folderState: RemoteRecord,
    private val transferItems: List<FileResult>,
    private val syncContext: SyncSnapshot,
    private val initial: kotlinx.coroutines.Deferred<SyncExecutor.TrackResult>
) {
    suspend fun run(): List<SyncOperation> {
        val pull = transferState.pull
        val r = executor.restoreUpserts(
            pull, backupConfig, localRecord, folderState, label,
            transferItems, syncContext.remoteView.pendingRestoreIds
        )
        // A HashSet of the upsert doc ids, in which duplicate ids collapse to one entry.
        val upsertIds = transferState.pull.upsertDocs.mapTo(HashSet()) { it.id }
        val pending = executor.restorePending(
            initial, label, backupConfig, localRecord, folderState,
            transferItems, syncContext.remoteView.pendingRestoreIds, upsertIds
        )
        return r + pending
    }
}
