/*
 * Outcome of syncing one item, keyed by uuid: document or folder success, a skip for a missing
 * blob, or a failure. Being sealed, a when over it can be exhaustive.
 */
package lorbetor

sealed interface SyncResult {
    val uuid: String

    data class DocumentSuccess(
        override val uuid: String,
        val pageCount: Int,
        val coverPath: String,
        val isNewDocument: Boolean,
    ) : SyncResult

    data class FolderSuccess(
        override val uuid: String,
    ) : SyncResult

    data class SkippedMissingBlob(
        override val uuid: String,
        val fileId: String,
    ) : SyncResult

    data class Failed(
        override val uuid: String,
        val errorType: String,
        val message: String,
    ) : SyncResult
}
