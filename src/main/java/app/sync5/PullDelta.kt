/*
 * Holds one pull's folder and document upserts plus local folder and document deletes, each given
 * as a ConflictGroup.
 */
package app.sync5

internal data class PullDelta(
    val upsertFolders: List<PullFolder>,
    val upsertDocs: List<PullDocument>,
    val deleteLocalFolders: List<ConflictGroup>,
    val deleteLocalDocs: List<ConflictGroup>,
) {
    /**
     * True if either delete list has an entry; upserts are ignored.
     */
    val hasLocalDeletes: Boolean
        get() = deleteLocalFolders.isNotEmpty() || deleteLocalDocs.isNotEmpty()
}
