package app.sync10

import app.collections.BackedSet
import app.sync.manifest.Document
import app.sync7.DocumentCheckpoint

sealed interface DocResult {
    val docUuid: String
    /**
     * Every variant exposes uploadedBlobs, so callers can gather uploads from any result without
     * checking which variant it is.
     */
    val uploadedBlobs: List<RemoteBlobRef>

    data class Success(
        override val docUuid: String,
        val pageCount: Int,
        override val uploadedBlobs: List<RemoteBlobRef>,
        val referencedBlobFileIds: BackedSet,
        val checkpoint: DocumentCheckpoint,
        val remoteMeta: Document,
        val skippedBlobCount: Int,
        val createdMeta: Boolean
    ) : DocResult

    data class Skipped(
        override val docUuid: String,
        val fileUuid: String?,
        val reason: String
    ) : DocResult {
        /**
         * A skipped document always reports an empty upload list.
         */
        override val uploadedBlobs: List<RemoteBlobRef> get() = emptyList()
    }

    data class Failed(
        override val docUuid: String,
        val stage: DocStage,
        val fileUuid: String?,
        override val uploadedBlobs: List<RemoteBlobRef>,
        val error: SyncError
    ) : DocResult
}
