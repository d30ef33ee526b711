/*
 * Prunes folder operations for the ids in batches of 500 and sums what pruneOperations returns,
 * e.g. 1200 ids make three calls.
 */
package app.sync.repo

class ReleasedCountBlock(
    private val ids: List<String>,
    private val repo: RemoteOperations,
    private val label: String,
    private val timestamp: Long
) {
    suspend operator fun invoke(): Int {
        var total = 0
        ids.chunked(500).forEach { ch ->
            total += repo.folderDao.pruneOperations(label, ch, timestamp)
        }
        return total
    }
}
