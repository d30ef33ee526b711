/*
 * Backs up the push side of the delta in a fixed order (prepare, files, then folders) and saves
 * the combined result before returning it.
 */
package app.sync10

import app.sync.result.FileResult
import app.sync5.SyncDelta
import app.sync7.LocalRecord
import sync.remote.RemoteRecord

internal data class InitialBackupTrack(
    private val executor: SyncExecutor,
    private val transferState: SyncDelta,
    private val label: String,
    private val localRecord: LocalRecord,
    private val folderState: RemoteRecord,
    private val transferItems: List<FileResult>
) {
    suspend fun run(): SyncExecutor.TrackResult {
        val push = transferState.push
        executor.prepareBackup(push)
        val c = executor.backupPushFiles(label, push, localRecord, folderState)
        val d = executor.backupPushFolders(label, push, localRecord, folderState, transferItems)
        // Folders go first and files second, matching the continuation's TrackResult(folders,
        // files, outcome), and the outcome is fixed to Skipped.
        val result = SyncExecutor.TrackResult(d, c, TrackOutcome.Skipped)
        executor.saveTrackResult(result, push)
        return result
    }
}
