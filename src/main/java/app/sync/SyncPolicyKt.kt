/*
 * Extension functions that narrow, compare and combine SyncRunPolicy values. A null
 * restoreDocUuids means a restore of every document, a non-null set limits the restore to those
 * documents, and each function keeps that meaning. In covers and mergeWith the remoteReadMode
 * depth ranks Full above Incremental above Committed. Deferred matches only itself in covers and
 * becomes Committed when merged.
 */
package app.sync

import app.sync.network.ResumeLanes
import app.sync.network.ResumeState

/**
 * Returns the part of this policy that is resumed on a network change: backup work and a restore
 * of every document. Returns null when neither is requested.
 */
fun SyncRunPolicy.toNetworkResumePolicy(): SyncRunPolicy? {
    // A restore limited to listed documents is dropped. For example, runBackup true with
    // restoreDocUuids {"a"} yields a policy with backup only.
    val fullRestore = runRestore && restoreDocUuids == null
    if (!runBackup && !fullRestore) return null
    // The delta subtracted from networkResume has restore set exactly when the restore part was
    // dropped.
    val keepLane = !fullRestore
    val resumeDelta = ResumeState(ResumeLanes(restore = keepLane), ResumeLanes(restore = keepLane), keepLane)
    // The read mode is always forced to Incremental, and manualRestore survives only together with
    // a full restore.
    return copy(
        runRestore = fullRestore,
        restoreDocUuids = null,
        remoteReadMode = CommitMode.Incremental,
        networkResume = networkResume.minus(resumeDelta),
        manualRestore = fullRestore && manualRestore
    )
}

/** Whether this policy already does all the work that [request] asks for. */
fun SyncRunPolicy.covers(request: SyncRunPolicy): Boolean {
    // Full covers any requested mode, Incremental covers all but Full, and Committed and Deferred
    // cover only the same mode.
    when (remoteReadMode) {
        CommitMode.Full -> {}
        CommitMode.Incremental -> if (request.remoteReadMode == CommitMode.Full) return false
        CommitMode.Committed -> if (request.remoteReadMode != CommitMode.Committed) return false
        CommitMode.Deferred -> if (request.remoteReadMode != CommitMode.Deferred) return false
    }
    if (request.runBackup && !runBackup) return false
    if (request.runRestore) {
        if (!runRestore) return false
        val docs = restoreDocUuids
        val requestedDocs = request.restoreDocUuids
        // A request for all documents is not covered by a restore limited to a set, while a null
        // docs set covers any request.
        if (requestedDocs == null && docs != null) return false
        if (requestedDocs != null && docs != null && !docs.containsAll(requestedDocs)) return false
        // A manual restore of all documents needs this policy to be manual too. A manual restore
        // of listed documents is covered without that check.
        if (request.manualRestore && !manualRestore && requestedDocs == null) return false
    }
    return true
}

fun both(first: Boolean, second: Boolean): Boolean = first && second

/** Combines this policy with [request] into one that does the work of both. */
fun SyncRunPolicy.mergeWith(request: SyncRunPolicy): SyncRunPolicy {
    val mergedBackup = runBackup || request.runBackup
    val mergedRestore = runRestore || request.runRestore
    val restoring = listOf(this, request).filter { it.runRestore }
    // If any participant restores all documents, the merged set is null. Otherwise it is an
    // insertion-ordered union with this policy's documents first, so {"a","b"} with {"b","c"}
    // gives {"a","b","c"}.
    val restoresAll = restoring.any { it.restoreDocUuids == null }
    val mergedDocs: LinkedHashSet<String>? = if (mergedRestore && !restoresAll) {
        restoring.flatMapTo(LinkedHashSet()) { it.restoreDocUuids ?: emptySet() }
    } else {
        null
    }
    val mergedManualRestore = when {
        !mergedRestore -> false
        // Here the manual flag comes only from a participant that itself restores all documents.
        // For example, manual {"a"} merged with non-manual all gives false.
        restoresAll -> restoring.any { it.restoreDocUuids == null && it.manualRestore }
        else -> restoring.any { it.manualRestore }
    }
    val mergedDepth = when {
        remoteReadMode == CommitMode.Full || request.remoteReadMode == CommitMode.Full -> CommitMode.Full
        remoteReadMode == CommitMode.Incremental || request.remoteReadMode == CommitMode.Incremental -> CommitMode.Incremental
        else -> CommitMode.Committed
    }
    // Explicit, and below it User, wins if either side has it.
    val mergedInteraction =
        if (accountUnavailableTrigger != AccountState.Explicit && request.accountUnavailableTrigger != AccountState.Explicit) {
            AccountState.Silent
        } else {
            AccountState.Explicit
        }
    val mergedTrigger =
        if (requestOrigin != RestoreTrigger.User && request.requestOrigin != RestoreTrigger.User) {
            RestoreTrigger.Automatic
        } else {
            RestoreTrigger.User
        }
    val mergedResume = networkResume.merge(request.networkResume)
    // Bypass survives only when the merged policy does neither backup nor restore.
    val mergedRefreshOnly = !mergedBackup && !mergedRestore && (bypassNetworkTypePreference || request.bypassNetworkTypePreference)
    val mergedFreshSnapshot = requiresFreshLocalBackupSnapshot || request.requiresFreshLocalBackupSnapshot
    return SyncRunPolicy(
        mergedBackup,
        mergedRestore,
        mergedDocs,
        mergedInteraction,
        mergedTrigger,
        mergedDepth,
        mergedResume,
        mergedRefreshOnly,
        mergedManualRestore,
        mergedFreshSnapshot
    )
}

/** Drops the backup part of this policy. */
fun SyncRunPolicy.withoutUnhandledBackup(): SyncRunPolicy {
    // Returns the same instance when there is no backup to drop.
    if (!runBackup) return this
    val restoreOnly = ResumeState(ResumeLanes.BACKUP, ResumeLanes.BACKUP)
    return copy(
        runBackup = false,
        networkResume = networkResume.minus(restoreOnly),
        requiresFreshLocalBackupSnapshot = false
    )
}
