/*
 * Folds the SyncResult of each pass of one run into a single result. Counts are summed, id sets
 * are unioned in first-seen order, result lists are concatenated in pass order, and cleanup
 * results are chained through merge from the first pass to the last.
 */
package app.sync9

import app.sync.result.PushDeleteResult
import app.sync10.SyncItemCount
import app.sync10.SyncResult

/**
 * Joins the results of the passes of one run into one result. Every pass's item results count;
 * the local counts are those of the last pass. No results give the empty run's result.
 */
fun mergeResults(results: List<SyncResult>): SyncResult {
    if (results.isEmpty()) return SyncResult.create(SyncItemCount(0, 0, 0), emptyList(), emptyList())
    // A single pass is returned as it is, without being rebuilt.
    if (results.size == 1) return results[0]
    val deletes = results.map { it.push.deleteResult }
    // Ids go into LinkedHashSet, so an id reported by two passes appears once and keeps its first
    // position; counts are plain sums, e.g. docCount 2 and 3 give 5.
    val delete = PushDeleteResult(
        folderCount = deletes.sumOf { it.folderCount },
        docCount = deletes.sumOf { it.docCount },
        deletedDocUuids = deletes.flatMapTo(LinkedHashSet()) { it.deletedDocUuids },
        deletedBlobFileIds = deletes.flatMapTo(LinkedHashSet()) { it.deletedBlobFileIds },
        requestedFileCount = deletes.sumOf { it.requestedFileCount },
        failedFileIds = deletes.flatMapTo(LinkedHashSet()) { it.failedFileIds },
        missingItemCount = deletes.sumOf { it.missingItemCount },
        deferredItemCount = deletes.sumOf { it.deferredItemCount },
    )
    // reduce needs a non-empty list, which the two early returns guarantee;
    // cloudStorageFullBlocked is true when any one pass was blocked.
    return SyncResult.create(
        localCount = results.last().localCount,
        folderResults = results.flatMap { it.push.folderResults },
        documentResults = results.flatMap { it.push.documentResults },
        pullDeleteResults = results.flatMap { it.pull.deleteResults },
        pullDownloadResults = results.flatMap { it.pull.downloadResults },
        pushDeleteResult = delete,
        cleanupResult = results.map { it.push.cleanup }.reduce { acc, next -> acc.merge(next) },
        skippedFolderCount = results.sumOf { it.push.skippedFolderCount },
        skippedDocCount = results.sumOf { it.push.skippedDocCount },
        plannedDownloadFolderCount = results.sumOf { it.pull.plannedDownloadFolderCount },
        plannedDownloadDocCount = results.sumOf { it.pull.plannedDownloadDocCount },
        cloudStorageFullBlocked = results.any { it.cloudStorageFullBlocked },
    )
}
