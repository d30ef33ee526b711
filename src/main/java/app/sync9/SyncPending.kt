/*
 * Helpers for a sync round: they map a result to a uuid, detect deletions that changed during the
 * round, and narrow a seed policy to the claimed restore uuids.
 */
package app.sync9

import app.sync.CommitMode
import app.sync.SyncRunPolicy
import app.sync7.LocalChange
import lorbetor.SyncResult

/**
 * Successes and missing-blob skips yield their uuid. Failures yield it only when errorType is
 * InvalidRemoteDocument, and folders yield null.
 */
internal fun SyncResult.toInvalidRemoteId(): String? =
    when (this) {
        is SyncResult.DocumentSuccess -> uuid
        is SyncResult.SkippedMissingBlob -> uuid
        is SyncResult.Failed -> uuid.takeIf { errorType == "InvalidRemoteDocument" }
        is SyncResult.FolderSuccess -> null
    }

/**
 * Only entries present after the round are checked. An id absent at start reads as null, so it
 * counts as changed unless its own value is null.
 */
internal fun hasUnobservedChanges(observedAtRoundStart: LocalChange, pendingAfterRound: LocalChange): Boolean {
    if (pendingAfterRound.deletedFolders.any { (id, dirty) -> observedAtRoundStart.deletedFolders[id] != dirty }) return true
    if (pendingAfterRound.deletedDocs.any { (id, dirty) -> observedAtRoundStart.deletedDocs[id] != dirty }) return true
    return pendingAfterRound.pageDeleteUpdatedDocs.any { (id, dirty) -> observedAtRoundStart.pageDeleteUpdatedDocs[id] != dirty }
}

internal fun restrictSeedPolicy(
    seedPolicy: SyncRunPolicy,
    restrictToClaimed: Boolean,
    claimedRestoreUuids: Set<String>,
    automatic: Boolean,
    forced: Boolean,
    remote: Boolean,
    manualRestore: Boolean,
): SyncRunPolicy? {
    val requestedRestore = seedPolicy.restoreDocUuids
    // An explicit empty restore request with nothing claimed has nothing left to do.
    val skipExplicitEmptyRestore = restrictToClaimed &&
        seedPolicy.runRestore &&
        requestedRestore?.isEmpty() == true &&
        claimedRestoreUuids.isEmpty() &&
        !seedPolicy.runBackup &&
        !manualRestore
    if (skipExplicitEmptyRestore) return null

    // restrictToClaimed is checked first, so it wins over automatic, forced or remote.
    return when {
        restrictToClaimed -> seedPolicy.restrictToDocs(claimedRestoreUuids)
        // Backup and restore are turned off and incremental commit is used. A requested uuid set
        // becomes empty rather than null.
        automatic || forced || remote -> seedPolicy.copy(
            runBackup = false,
            runRestore = false,
            restoreDocUuids = if (requestedRestore != null) emptySet() else null,
            commitMode = CommitMode.Incremental,
            requestedAt = null,
            allowGuardReset = false,
            escalatesPageDeleteRecovery = false,
        ).restrictToDocs(claimedRestoreUuids)
        // Builds a fresh policy for the claimed uuids, or null when none were claimed.
        claimedRestoreUuids.isNotEmpty() -> SyncRunPolicy.forDocs(claimedRestoreUuids)
        else -> null
    }
}
