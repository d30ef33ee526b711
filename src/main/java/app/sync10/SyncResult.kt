/*
 * Builds a run summary by wrapping the push and pull result lists into PushResult and PullResult,
 * then deriving a status from two tallies. create weighs completed work (push successes plus
 * skipped items, pull successes and skipped-missing deletes) against unresolved work (failures,
 * missing and deferred deletes, non-successful downloads and a full-storage block). storageFull
 * and empty both call create with zero local counts. copyWithPush replaces only the push part.
 */
package app.sync10

import app.sync.result.FileResult
import app.sync.result.PushDeleteResult
import app.sync.result.FileResult.Success
import app.sync.result.FileResult.SkippedMissing

data class SyncResult(
  val status: ResultStatus,
  val localCount: SyncItemCount,
  val pull: PullResult,
  val push: PushResult,
  val cloudStorageFullBlocked: Boolean,
  val localChanges: SyncLocalChanges = SyncLocalChanges.EMPTY,
) {
  fun copyWithPush(push: PushResult): SyncResult =
    copy(push = push)

  companion object {
    fun create(
      localCount: SyncItemCount,
      folderResults: List<FolderResult>,
      documentResults: List<DocResult>,
      pullDeleteResults: List<FileResult> = emptyList(),
      pullDownloadResults: List<lorbetor.SyncResult> = emptyList(),
      pushDeleteResult: PushDeleteResult = PushDeleteResult.EMPTY,
      cleanupResult: CleanupResult = CleanupResult.EMPTY,
      skippedFolderCount: Int = 0,
      skippedDocCount: Int = 0,
      plannedDownloadFolderCount: Int = 0,
      plannedDownloadDocCount: Int = 0,
      cloudStorageFullBlocked: Boolean = false,
    ): SyncResult {
      val pull = PullResult(
        deleteResults = pullDeleteResults,
        downloadResults = pullDownloadResults,
        plannedDownloadFolderCount = plannedDownloadFolderCount,
        plannedDownloadDocCount = plannedDownloadDocCount,
      )
      val push = PushResult(
        folderResults = folderResults,
        documentResults = documentResults,
        deleteResult = pushDeleteResult,
        cleanup = cleanupResult,
        skippedFolderCount = skippedFolderCount,
        skippedDocCount = skippedDocCount,
      )
      val successfulFolders = push.countSuccessfulFolders()
      val successfulDocuments = push.countSuccessfulDocuments()
      // Skipped folders count toward completed work, so a run made only of skips still finishes
      // with a non-zero completed count.
      val plannedPushFolders = skippedFolderCount + successfulFolders
      // DocSkipped results are added on top of skippedDocCount; folders have no matching term.
      val plannedPushDocuments = skippedDocCount +
        documentResults.count { it is DocResult.DocSkipped } +
        successfulDocuments
      // Delete Success and SkippedMissing entries are tallied from the raw list in addition to the
      // pull result's own delete-success count.
      val completedPull = pull.countDeleteSuccesses() +
        pull.countDownloadSuccesses() +
        pullDeleteResults.count { it is Success } +
        pullDeleteResults.count { it is SkippedMissing }
      val completed = plannedPushFolders + plannedPushDocuments + completedPull
      // The storage-full flag adds one unresolved item, so storageFull() with no other work gives
      // completed 0 and unresolved 1, which is Failed.
      val unresolved = documentResults.count { it is DocResult.DocFailed } +
        folderResults.count { it is FolderResult.FolderFailed } +
        pushDeleteResult.failedFileIds.size +
        pushDeleteResult.missingItemCount +
        pushDeleteResult.deferredItemCount +
        pull.countDownloadFailed() +
        pull.countDownloadSkipped() +
        pull.countDownloadOther() +
        (if (cloudStorageFullBlocked) 1 else 0)
      // Unresolved is checked first: 3 completed and 0 unresolved gives Success, 3 and 2 gives
      // Partial, 0 and 2 gives Failed, and empty() has 0 and 0, so it gives Success.
      val status = when {
        unresolved == 0 -> ResultStatus.Success
        completed == 0 -> ResultStatus.Failed
        else -> ResultStatus.Partial
      }
      // localChanges is not passed here, so it stays at its EMPTY default.
      return SyncResult(
        status = status,
        localCount = localCount,
        pull = pull,
        push = push,
        cloudStorageFullBlocked = cloudStorageFullBlocked,
      )
    }

    /** A run stopped before any work because the Drive storage is full. */
    fun storageFull(): SyncResult =
      create(SyncItemCount(0, 0, 0), emptyList(), emptyList(), cloudStorageFullBlocked = true)

    fun empty(): SyncResult =
      create(SyncItemCount(0, 0, 0), emptyList(), emptyList())
  }
}
