package app.sync10

import app.log.DriveLog
import app.sync.CommitMode
import app.sync6.SourceAwareRemoteView
import java.io.IOException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import sync.remote.RemoteChange
import sync.remote.RemoteSnapshotCodec
import sync.remote.RemoteSyncException

/**
 * Opens the committed restore snapshot for [sessionId].
 *
 * The local record with its retirement, the committed snapshot and the
 * legacy baseline are loaded concurrently. The committed snapshot must exist
 * and parse, and every restore target must be present; otherwise an
 * [IOException] is thrown. The result wraps the committed snapshot in a
 * [SourceAwareRemoteView] carrying the legacy folder and document uuids.
 */
internal suspend fun SyncExecutor.openCommittedRestoreSnapshot(sessionId: String): SyncSnapshot = coroutineScope {
    // The three loads start together. Local and legacy results are awaited only after the
    // committed snapshot passes its checks, and a throw there cancels them through the scope.
    val localAsync = async { loadLocalRecord() to localSyncDao.readRetirement() }
    val remoteAsync = async { remoteLoader(sessionId) }
    val legacyAsync = async { legacyBaselineLoader(sessionId) }
    val committed = remoteAsync.await()
        ?: throw IOException("sync3 committed restore snapshot is unavailable")
    val committedRemote = try {
        RemoteSnapshotCodec.parseCommittedRemoteSnapshot(committed.snapshot)
    } catch (e: RemoteSyncException) {
        throw IOException("sync3 committed restore snapshot is invalid", e)
    }
    val targetDocs = committedRemote.docsByUuid()
    val requestedTargets = restoreConfig.uuids ?: emptySet()
    // Fails when any uuid in restoreConfig.uuids is absent from the committed snapshot; with no
    // uuids configured, no target is required.
    val missingTargets = requestedTargets - targetDocs.keys
    if (missingTargets.isNotEmpty()) {
        // At most three uuids are listed, followed by the count of the rest.
        val shown = "[" + missingTargets.take(3).joinToString() +
            (if (missingTargets.size > 3) ", +${missingTargets.size - 3}" else "") + "]"
        throw IOException("sync3 committed restore targets missing: $shown")
    }
    // Runs only after parsing and the target check, so those errors surface before verification.
    snapshotVerifier.verify(committed.snapshot)
    val legacy = legacyAsync.await()
    val view = SourceAwareRemoteView.create(
        committed = committedRemote,
        legacyFolderUuids = legacy?.folderUuids ?: emptySet(),
        legacyDocUuids = legacy?.docUuids ?: emptySet(),
        scan = legacy,
    )
    val (local, retirement) = localAsync.await()
    // Hydrate the session transfer budget from the committed remote blobs.
    transferBudget.startSession(sessionId, committedRemote)
    DriveLog.d(TAG, "committed restore opened gen=${committed.generationId} remoteDocs=${targetDocs.size}")
    SyncSnapshot(
        sessionId = sessionId,
        local = local,
        retirement = retirement,
        change = RemoteChange(committed.changePageToken),
        remote = view,
        baseline = null,
        mode = CommitMode.Committed,
        generationId = committed.generationId,
        tombstoned = false,
        unregistered = false,
    )
}
