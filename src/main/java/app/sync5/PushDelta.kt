/*
 * Groups one push's folder and document upserts with its remote folder and document deletes.
 */
package app.sync5

internal data class PushDelta(
    val upsertFolders: List<PushFolder>,
    val upsertDocs: List<PushDocument>,
    val deleteRemoteFolders: List<PushDelete>,
    val deleteRemoteDocs: List<PushDelete>,
) {
    /**
     * True if either remote delete list has an entry.
     */
    val hasRemoteDeletes: Boolean
        get() = deleteRemoteFolders.isNotEmpty() || deleteRemoteDocs.isNotEmpty()

    /**
     * True if any folder or document upsert is listed; deletes are not counted.
     */
    val hasUpserts: Boolean
        get() = upsertFolders.isNotEmpty() || upsertDocs.isNotEmpty()
}
