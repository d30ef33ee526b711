/*
 * Deletes each batch of ids concurrently in the given scope, with the semaphore capping how many
 * batches run at once. A batch whose deleter throws is reported to the client and recorded as a
 * result built from its ids, unless rethrowSyncError rethrows it. Ids that a result marks
 * completed go to deleteAction, and results come back in batch order.
 */
package app.drive.sync

import app.drive2.DriveBatchResult
import app.sync.errors.rethrowSyncError
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore

private class DeleteBatchesLambda(
    private val batches: List<List<String>>,
    private val mutex: Semaphore,
    private val batchDeleter: DeleteFilesCoroutine,
    private val client: ChunkErrorListener,
    private val deleteAction: suspend (Set<String>) -> Unit
) {
    suspend operator fun invoke(scope: kotlinx.coroutines.CoroutineScope): List<DriveBatchResult> {
        return batches.asSequence().map { batch ->
            scope.async {
                // Every batch starts a coroutine, but each one waits here for a permit, so only as
                // many run as the semaphore allows.
                mutex.acquire()
                try {
                    val result = try {
                        batchDeleter(batch)
                    } catch (error: Exception) {
                        error.rethrowSyncError()
                        client(batch, error)
                        DriveBatchResult.BatchResultFactory.fromIds(batch)
                    }
                    // deleteAction is skipped when nothing in the batch completed.
                    if (result.completedIds.isNotEmpty()) {
                        deleteAction(result.completedIds)
                    }
                    result
                } finally {
                    mutex.release()
                }
            }
        }.toList().awaitAll()
    }
}
