/*
 * Checks the status that SyncResult.create works out, using the same item counts in every case. A
 * failed folder together with a skipped document gives Partial, a failed folder alone gives
 * Failed, and nothing unresolved gives Success. A delete result with one failed file gives Failed
 * on its own, and a blocked full cloud store together with a skip gives Partial.
 */
package app.sync10

import app.sync.result.PushDeleteResult
import org.junit.Assert.assertEquals
import org.junit.Test

/** How a run's status follows from its item results. */
class SyncResultTest {
    private val count = SyncItemCount(1, 1, 1)
    private val failedFolder = FolderResult.FolderFailed("f1", SyncError("Io", "x"))
    private val skippedDoc = DocResult.DocSkipped("d2", null, "missing file")

    @Test
    fun statusIsPartialFailedOrSuccessFromCompletedAndUnresolvedWork() {
        assertEquals(ResultStatus.Partial, SyncResult.create(count, listOf(failedFolder), listOf(skippedDoc)).status)
        assertEquals(ResultStatus.Failed, SyncResult.create(count, listOf(failedFolder), emptyList()).status)
        assertEquals(ResultStatus.Success, SyncResult.create(count, emptyList(), emptyList()).status)
        // One requested file, and that one file failed. With no folder or document results, this
        // delete result alone sets the status.
        val failedDelete = PushDeleteResult(0, 1, requestedFileCount = 1, failedFileIds = setOf("f1"), missingItemCount = 0)
        assertEquals(ResultStatus.Failed, SyncResult.create(count, emptyList(), emptyList(), pushDeleteResult = failedDelete).status)
        // A full cloud store is never a success.
        assertEquals(ResultStatus.Partial, SyncResult.create(count, emptyList(), listOf(skippedDoc), cloudStorageFullBlocked = true).status)
    }
}
