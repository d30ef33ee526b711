/*
 * Splits file ids into delete batches and runs those batches concurrently. planAndDelete drops
 * empty and repeated ids and asks plan for batches that follow the preferred groups. It then runs
 * each batch through BatchTrash, with at most concurrency batches running at once, and merges all
 * completed and failed ids into one DriveBatchResult. partition spreads a list evenly over the
 * fewest chunks that fit the size limit.
 */
package app.drive.sync

import app.drive2.DriveBatchResult
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

internal object DeleteBatches {

    fun <T> partition(
        batchSize: Int,
        ids: List<T>
    ): List<List<T>> {
        if (ids.size <= batchSize) return listOf(ids)
        // Ceiling division gives the fewest chunks, and chunk sizes differ by at most one. For
        // example, 10 ids with size 4 give count 3, base 3 and remainder 1, so the chunks hold 4,
        // 3 and 3 ids.
        val count = (ids.size + batchSize - 1) / batchSize
        val base = ids.size / count
        val remainder = ids.size % count
        val parts = ArrayList<List<T>>(count)
        var start = 0
        repeat(count) { index ->
            val nextStart = start + base + if (index < remainder) 1 else 0
            parts += ids.subList(start, nextStart)
            start = nextStart
        }
        return parts
    }

    suspend fun planAndDelete(
        ids: List<String>,
        batchSize: Int,
        preferredFileIdGroups: List<List<String>>,
        minimumBatchSize: Int,
        concurrency: Int,
        deleteBatch: BatchTrash,
        deleteSingle: FileTrash,
        onChunkError: ChunkErrorListener
    ): DriveBatchResult {
        require(batchSize > 0) { "sync3 delete batch size must be positive" }
        require(minimumBatchSize in 1..batchSize) { "sync3 minimum delete batch size must be in 1..batchSize" }
        require(concurrency > 0) { "sync3 delete batch concurrency must be positive" }
        val requestedIds = ids.filter { it.isNotEmpty() }.toCollection(LinkedHashSet())
        if (requestedIds.isEmpty()) return DriveBatchResult.EMPTY
        val batches = plan(
            ids = requestedIds.toList(),
            maximumBatchSize = batchSize,
            preferredFileIdGroups = preferredFileIdGroups,
            minimumBatchSize = minimumBatchSize
        )
        val gate = Semaphore(concurrency)
        // coroutineScope waits for every batch to finish. If one batch throws, the other batches
        // are cancelled and the exception propagates.
        val results = coroutineScope {
            batches.map { batch ->
                async {
                    gate.withPermit {
                        deleteBatch(batch, deleteSingle, onChunkError)
                    }
                }
            }.awaitAll()
        }
        return DriveBatchResult(
            requestedIds = requestedIds,
            completedIds = results.flatMapTo(LinkedHashSet()) { it.completedIds },
            failedIds = results.flatMapTo(LinkedHashSet()) { it.failedIds }
        )
    }

    private fun plan(
        ids: List<String>,
        maximumBatchSize: Int,
        preferredFileIdGroups: List<List<String>>,
        minimumBatchSize: Int
    ): List<List<String>> {
        require(maximumBatchSize > 0) { "sync3 maximum delete batch size must be positive" }
        require(minimumBatchSize in 1..maximumBatchSize) {
            "sync3 minimum delete batch size must be in 1..maximumBatchSize"
        }
        val remaining = ids.filter { it.isNotEmpty() }.toCollection(LinkedHashSet())
        if (remaining.isEmpty()) return emptyList()
        // Without groups, ids are cut in order into chunks of maximumBatchSize, and the minimum
        // size is not applied.
        if (preferredFileIdGroups.isEmpty()) return remaining.toList().chunked(maximumBatchSize)

        val batches = mutableListOf<List<String>>()
        for (group in preferredFileIdGroups) {
            // remove returns true only for ids that are still pending. Each id therefore joins the
            // first group that names it, and grouped ids that were not requested are dropped.
            val selected = group.filter(remaining::remove)
            if (selected.isNotEmpty()) batches += selected
        }
        if (remaining.isNotEmpty()) batches += remaining.toList()

        val result = mutableListOf<List<String>>()
        val sparse = mutableListOf<String>()
        for (batch in batches) {
            if (batch.size < minimumBatchSize) {
                sparse += batch
            } else {
                result += partition(maximumBatchSize, batch)
            }
        }
        if (sparse.isNotEmpty()) {
            // For example, with a minimum of 5, sparse batches of 2 and 3 ids pool into 5 and form
            // their own batch. A pool of only 3 ids instead joins the last full batch, or stands
            // alone when there is no full batch.
            if (sparse.size >= minimumBatchSize) {
                result += partition(maximumBatchSize, sparse)
            } else if (result.isEmpty()) {
                result += sparse
            } else {
                val previous = result.removeAt(result.lastIndex)
                // The merge can exceed the maximum, so it is split again. With a maximum of 10, 3
                // sparse ids plus 10 ids give batches of 7 and 6.
                result += partition(maximumBatchSize, sparse + previous)
            }
        }
        return result
    }
}
