/*
 * Starts initial backup, restore and dynamic backup as concurrent async tasks in the given scope,
 * then merges them. Restore gets the initial backup deferred, and dynamic backup awaits initial
 * backup and gets the restore deferred. The backup tracks' folders and files are concatenated and
 * committed before remote deletes are resolved with them.
 */
package app.sync10

import app.sync.CommitMode
import app.sync.result.FileResult
import app.sync5.SyncDelta
import app.sync6.RemoteSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import sync.remote.RemoteRecord

internal class RunTransferTracksContinuation(
  private val syncContext: SyncSnapshot,
  private val executor: SyncExecutor,
  private val transferState: SyncDelta,
  private val transferItems: List<FileResult>
) {
    suspend fun run(scope: CoroutineScope): Pair<SyncExecutor.TrackResult, List<SyncOperation>> {
        val label = syncContext.googleId
        val remoteView = syncContext.remoteView
        val root: RemoteRecord = remoteView.folderState
        val context = transferItems
        val localRecord = syncContext.localRecord

        val initialBackup = scope.async {
            InitialBackupTrack(executor, transferState, label, localRecord, root, context).run()
        }

        val backupConfig = syncContext.backupConfig
        val restore = scope.async {
            RestoreTrack(
                executor,
                transferState,
                label,
                backupConfig,
                localRecord,
                root,
                context,
                syncContext,
                initialBackup
            ).run()
        }

        val dynamicBackup = scope.async {
            DynamicBackupTrack(initialBackup, executor, restore, syncContext, transferState, context).run()
        }

        // Every deferred is awaited before committing, so a failure in any track stops the commit
        // and delete step.
        val init = initialBackup.await()
        val dyn = dynamicBackup.await()
        val r = restore.await()
        // Initial backup entries precede dynamic ones in both lists.
        val folders = init.folders + dyn.folders
        val files = init.files + dyn.files

        executor.commitTrackResults(backupConfig, folders, files)

        // Remote deletes are only allowed when the remote view is complete and nothing is still pending.
        val currentView = syncContext.remoteView
        val allowDelete = currentView.source !is RemoteSource.Partial &&
            currentView.commitMode != CommitMode.Deferred &&
            !currentView.hasConflicts() &&
            currentView.queuedUploads.isEmpty() &&
            currentView.queuedDownloads.isEmpty() &&
            currentView.queuedDeletes.isEmpty()

        // The returned outcome comes only from this call; the tracks' own outcomes are dropped.
        val outcome = executor.resolveRemoteDeletes(
            transferState.remoteDeletes.ids,
            syncContext.remoteService,
            files,
            transferItems,
            root,
            currentView.pendingDeleteIds,
            allowDelete,
            currentView.commitMode
        )

        // Restore operations are returned beside the merged result.
        return SyncExecutor.TrackResult(folders, files, outcome) to r
    }
}
