/*
 * Holds one document's push outcome as one of three cases: a success with its checkpoint and
 * remote metadata, a skip with a reason, or a failure at a stage. All three cases expose the
 * document uuid and the uploaded blobs, and pages returns that same list.
 */
package app.sync10

import app.sync.manifest.Blob
import app.sync.manifest.Document
import app.sync7.DocumentCheckpoint

sealed interface DocResult {
    val docUuid: String
    val uploadedBlobs: List<Blob>

    /** The page images this result uploaded. */
    val pages: List<Blob> get() = uploadedBlobs

    data class DocSuccess(
        override val docUuid: String,
        val pageCount: Int,
        override val uploadedBlobs: List<Blob>,
        val referencedBlobFileIds: Set<String>,
        val checkpoint: DocumentCheckpoint,
        val remoteMeta: Document,
        val skippedBlobCount: Int,
        val createdMeta: Boolean
    ) : DocResult

    data class DocSkipped(
        override val docUuid: String,
        val fileUuid: String?,
        val reason: String
    ) : DocResult {
        /**
         * A skipped document uploaded nothing, so this list is always empty.
         */
        override val uploadedBlobs: List<Blob> get() = emptyList()
    }

    data class DocFailed(
        override val docUuid: String,
        val stage: DocStage,
        val fileUuid: String?,
        override val uploadedBlobs: List<Blob>,
        val error: SyncError
    ) : DocResult
}
