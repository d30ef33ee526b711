/*
 * Holds the IDs requested in a Drive batch, split into those completed and those failed.
 */
package app.drive2

data class DriveBatchResult(
    val requestedIds: Set<String>,
    val completedIds: Set<String>,
    val failedIds: Set<String>
) {
    object BatchResultFactory {
        /**
         * Empty strings are dropped and duplicates are merged in first-seen order. For example,
         * ["a", "", "b", "a"] gives requested {a, b}, no completed IDs, and failed {a, b}.
         */
        fun fromIds(ids: Collection<String>): DriveBatchResult {
            val elements: MutableList<String> = ArrayList<String>()
            for (id in ids) {
                if (id.length > 0) {
                    elements.add(id)
                }
            }
            val requestedIds = LinkedHashSet<String>()
            elements.toCollection(requestedIds)
            val completedIds = emptySet<String>()
            // Every kept ID counts as failed, and this is the same set object as requestedIds.
            val failedIds = requestedIds
            return DriveBatchResult(requestedIds, completedIds, failedIds)
        }
    }

    companion object {
        val EMPTY: DriveBatchResult = DriveBatchResult(emptySet<String>(), emptySet<String>(), emptySet<String>())
    }
}
