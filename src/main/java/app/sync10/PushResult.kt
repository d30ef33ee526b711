package app.sync10

import app.sync.result.PushDeleteResult

data class PushResult(
    val folderResults: List<FolderResult>,
    val documentResults: List<DocResult>,
    val deleteResult: PushDeleteResult,
    val cleanup: CleanupResult,
    val skippedFolderCount: Int,
    val skippedDocCount: Int
) {
    /**
     * Returns a copy with only cleanup replaced; this instance is left unchanged.
     */
    fun withCleanup(cleanup: CleanupResult): PushResult {
        return copy(cleanup = cleanup)
    }

    /**
     * Only Success entries count; Skipped and Failed documents are excluded.
     */
    fun countSuccessfulDocuments(): Int = documentResults.count { it is DocResult.DocSuccess }

    /** Documents pushed that already existed remotely (their metadata was not newly created). */
    fun updatedDocumentCount(): Int = documentResults.count { it is DocResult.DocSuccess && !it.createdMeta }
    fun countSuccessfulFolders(): Int = folderResults.count { it is FolderResult.FolderSuccess }

    val docCount: Int get() = countSuccessfulDocuments()
    val folderCount: Int get() = countSuccessfulFolders()

    /** Documents whose manifest was created or updated, and the items the delete pass removed. */
    val stats: PushStats
        get() = PushStats(
            createdCount = documentResults.count { it is DocResult.DocSuccess && it.createdMeta },
            updatedCount = updatedDocumentCount(),
            deletedCount = deleteResult.docCount + deleteResult.folderCount,
        )
}
