/*
 * Groups a committed snapshot: the change page token, metadata rows, blob rows and generation id.
 */
package app.sync3

import app.sync4.SyncSnapshotBlob
import app.sync4.SyncSnapshotMeta

data class SyncCommittedSnapshotDto(
    val changePageToken: String,
    val metaRows: List<SyncSnapshotMeta>,
    val blobRows: List<SyncSnapshotBlob>,
    val generationId: String
)
