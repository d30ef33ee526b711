/*
 * Records the outcome of an orphan cleanup as four id sets in which found is split exactly into
 * kept, deleted and failed, and the constructor rejects any other shape. Results combine through
 * merge, with EMPTY as a neutral start, and of builds one from raw scan, request and deletion
 * lists.
 */
package app.sync10

data class CleanupResult(
    val foundFileIds: Set<String>,
    val keptFileIds: Set<String>,
    val deletedFileIds: Set<String>,
    val failedFileIds: Set<String>,
) {
    init {
        // Together with the three disjointness checks below, this puts every found id in exactly
        // one of the other sets; a violation throws IllegalArgumentException.
        val expectedFound = failedFileIds + deletedFileIds + keptFileIds
        require(foundFileIds == expectedFound) {
            "sync3 orphan cleanup result must partition every found file"
        }
        require(keptFileIds.intersect(deletedFileIds).isEmpty())
        require(keptFileIds.intersect(failedFileIds).isEmpty())
        require(deletedFileIds.intersect(failedFileIds).isEmpty())
    }

    fun merge(other: CleanupResult): CleanupResult {
        val foundIds = foundFileIds + other.foundFileIds
        val deletedIds = deletedFileIds + other.deletedFileIds
        // A file deleted by either result no longer counts as failed.
        val failedIds = failedFileIds + other.failedFileIds - deletedIds
        // Kept is recomputed rather than unioned, so an id kept by one result but deleted by the
        // other ends up only in deleted.
        return CleanupResult(
            foundFileIds = foundIds,
            keptFileIds = foundIds - (deletedIds + failedIds),
            deletedFileIds = deletedIds,
            failedFileIds = failedIds,
        )
    }

    companion object {
        val EMPTY = CleanupResult(
            foundFileIds = emptySet(),
            keptFileIds = emptySet(),
            deletedFileIds = emptySet(),
            failedFileIds = emptySet(),
        )

        fun of(
            foundFileIds: Collection<String>,
            requestedFileIds: Collection<String>,
            deletedFileIds: Set<String>,
        ): CleanupResult {
            // Empty ids are dropped. For example, found [a,b,c], requested [a,b] and deleted {b,z}
            // give deleted {b}, failed {a} and kept {c}.
            val found = foundFileIds.filterTo(LinkedHashSet()) { it.isNotEmpty() }
            val requested = requestedFileIds.filterTo(LinkedHashSet()) { it.isNotEmpty() }
            require(requested.all { it in found }) {
                "sync3 orphan cleanup cannot request a file that was not found"
            }
            // Only requested ids count as deleted; the rest of the request failed.
            val deleted = deletedFileIds.filterTo(LinkedHashSet()) { it in requested }
            val failed = requested - deleted
            return CleanupResult(
                foundFileIds = found,
                keptFileIds = found - deleted - failed,
                deletedFileIds = deleted,
                failedFileIds = failed,
            )
        }
    }
}
