/*
 * Holds sets of row ids, business uuids and parent paths, each empty by default.
 */
package app.sync6

data class AmbiguousLegacyDuplicateRows(
    val rowIds: Set<Long> = emptySet(),
    val businessUuids: Set<String> = emptySet(),
    val parentPaths: Set<String> = emptySet(),
)
