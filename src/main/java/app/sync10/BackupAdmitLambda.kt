/*
 * Passes one tagged progress pair, with the caller's collections, to
 * SyncExecutor.backupDynamicLocalChangesAdmit, then returns the pair's flag, which is true only
 * for the final marker.
 */
package app.sync10

import kotlin.jvm.internal.C_2
import sync.progress.SyncLaneProgress
import target.SyncTarget

internal suspend fun backupAdmit(
    ref: C_2,
    executor: SyncExecutor,
    session: BackupSession,
    pendingIds: LinkedHashSet<String>,
    seenIds: LinkedHashSet<String>,
    targets: List<SyncTarget>,
    pendingChanges: ArrayList<PendingChange>,
    pushCandidates: ArrayList<PushCandidate>,
    queuedIds: LinkedHashSet<String>,
    doneIds: LinkedHashSet<String>,
    pair: Pair<Boolean, SyncLaneProgress>
): Boolean {
    val isFinal = pair.first
    SyncExecutor.backupDynamicLocalChangesAdmit(
        ref,
        executor,
        session,
        pendingIds,
        seenIds,
        targets,
        pendingChanges,
        pushCandidates,
        queuedIds,
        doneIds,
        pair.second
    )
    // The flag is returned after admitting, so the final pair's progress is processed too.
    return isFinal
}
