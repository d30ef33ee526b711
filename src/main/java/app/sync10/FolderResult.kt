/*
 * Holds one folder's push outcome: a success carries its checkpoint and remote metadata, and a
 * failure carries the error.
 */
package app.sync10

import app.sync.manifest.Folder
import app.sync7.FolderCheckpoint

sealed interface FolderResult {
    val folderUuid: String

    data class FolderSuccess(
        override val folderUuid: String,
        val checkpoint: FolderCheckpoint,
        val remoteMeta: Folder
    ) : FolderResult

    data class FolderFailed(
        override val folderUuid: String,
        val error: SyncError
    ) : FolderResult
}
