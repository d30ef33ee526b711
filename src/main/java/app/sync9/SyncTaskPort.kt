/*
 * Declares the host operations a sync round calls: loading a commit token, fetching remote
 * changes, committing rounds, snapshots, tokens and task outcomes, and building and applying
 * sessions, with two defaults.
 */
package app.sync9

import app.sync.SyncPolicy
import app.sync.round.RoundState
import app.sync10.CleanupResult
import app.sync10.SyncExecutor
import app.sync10.SyncResult
import app.sync10.SyncSnapshot
import app.sync6.LegacyLiveBaseline
import app.sync6.SourceAwareRemoteView
import java.util.LinkedHashSet
import sync.remote.RemoteChange

interface SyncTaskPort {
    suspend fun loadToken(remoteView: SourceAwareRemoteView): CommitToken?

    suspend fun fetchChanges(
        remoteView: SourceAwareRemoteView,
        token: String,
        baseLocalState: LegacyLiveBaseline?
    ): RemoteChange

    /**
     * changedUuids is a LinkedHashSet, so implementations receive changed uuids in insertion
     * order.
     */
    suspend fun commitRound(
        remoteView: SourceAwareRemoteView,
        localUuids: Set<String>,
        changedUuids: LinkedHashSet<String>,
        deletedUuids: Set<String>
    ): SyncSnapshot

    fun buildSession(policy: SyncPolicy): SyncExecutor

    suspend fun applyChanges(session: SyncSnapshot): SyncSnapshot

    /**
     * By default, returns the given view with an empty cleanup and null for the last field,
     * ignoring absentUuids.
     */
    suspend fun absenceFallback(
        remoteView: SourceAwareRemoteView,
        absentUuids: Set<String>
    ): RemoteReadOutcome = RemoteReadOutcome(remoteView, CleanupResult.EMPTY, null)

    suspend fun commitSnapshotAndToken(
        folderId: String,
        remoteView: SourceAwareRemoteView,
        snapshot: String,
        token: String
    )

    suspend fun commitTasks(
        completedUuids: Set<String>,
        failedUuids: Set<String>
    ): SyncResult

    suspend fun fallbackState(): RoundState = RoundState.DEFAULT
}
