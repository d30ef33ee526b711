/*
 * Bundles remote snapshot data with its change page token and generation ID.
 */
package sync.remote

data class CommittedRemoteSnapshot(
    val changePageToken: String,
    val snapshot: RemoteSnapshotData,
    val generationId: String
)
