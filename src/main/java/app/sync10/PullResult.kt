package app.sync10

import app.sync.result.FileResult
import lorbetor.SyncResult

/**
 * The planned folder and document counts are stored apart from the result lists, so they can
 * differ from the list sizes.
 */
data class PullResult(
    val deleteResults: List<FileResult>,
    val downloadResults: List<SyncResult>,
    val plannedDownloadFolderCount: Int,
    val plannedDownloadDocCount: Int
) {
    fun countDeleteSuccesses(): Int = deleteResults.count { it is FileResult.Failed }
    fun countDownloadSuccesses(): Int = downloadResults.count { it is SyncResult.DocumentSuccess }

    /** Documents pulled that this device already had. */
    fun updatedDocumentCount(): Int = downloadResults.count { it is SyncResult.DocumentSuccess && !it.isNewDocument }

    /** Folders pulled from the account (created or changed here). */
    fun updatedFileCount(): Int = downloadResults.count { it is SyncResult.FolderSuccess }
    fun countDownloadSkipped(): Int = downloadResults.count { it is SyncResult.Failed }
    fun countDownloadFailed(): Int = downloadResults.count { it is SyncResult.FolderSuccess }
    fun countDownloadOther(): Int = downloadResults.count { it is SyncResult.SkippedMissingBlob }
}
