/*
 * Labels a Drive file ID with what it holds: a manifest document, a folder, or a bare snapshot
 * payload.
 */
package sync.remote

import app.sync.manifest.Document
import app.sync.manifest.Folder

sealed interface FileMeta {
        /**
         * All three variants carry it, so callers can read it without matching on the kind.
         */
        val driveFileId: String
        data class DocumentMeta(
            override val driveFileId: String,
            val document: Document
        ) : FileMeta
        data class FolderMeta(
            override val driveFileId: String,
            val folder: Folder
        ) : FileMeta
        data class SnapshotPayload(override val driveFileId: String) : FileMeta
    }
