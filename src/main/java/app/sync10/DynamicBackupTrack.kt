/*
 * Runs the executor's dynamic backup after the initial backup finishes, passing the restore
 * deferred unawaited and only the delta's push side.
 */
package app.sync10

import app.sync5.SyncDelta
import app.sync.result.FileResult

internal data class DynamicBackupTrack(
    private val initial: kotlinx.coroutines.Deferred<SyncExecutor.TrackResult>,
    private val executor: SyncExecutor,
    private val restore: kotlinx.coroutines.Deferred<List<SyncOperation>>,
    private val syncContext: SyncSnapshot,
    private val transferState: SyncDelta,
    private val transferItems: List<FileResult>
) {
    suspend fun run(): SyncExecutor.TrackResult {
        // Waits for the initial backup before backing up the changes made since.
        initial.await()
        // If the initial track failed, await rethrows and this call is skipped.
        return executor.runDynamicBackup(
            restore, syncContext, transferState.push, transferItems
        )
    }
}
