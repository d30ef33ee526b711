/*
 * Carries a snapshot and delta for one sync round, plus follow-up flags and UUID sets that default
 * to false and empty.
 */
package app.sync10

import app.sync5.SyncDelta

data class PreparedSyncRound(
    val snapshot: SyncSnapshot,
    val delta: SyncDelta,
    val remoteFollowUpRequired: Boolean = false,
    val reopenFullRemoteSnapshotOnFollowUp: Boolean = false,
    val followUpAfterAnySuccessfulPushDocUuids: Set<String> = emptySet(),
    val followUpAfterAnySuccessfulPushFolderUuids: Set<String> = emptySet(),
)
