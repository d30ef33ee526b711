/*
 * Describes one pulled document by uuid and ChangeReason, with both page sets empty by default.
 */
package app.sync5

internal data class PullDocument(
    val uuid: String,
    val reason: ChangeReason,
    val suppressedPageUuids: Set<String> = emptySet(),
    val deletedPageUuids: Set<String> = emptySet(),
) {
    /**
     * Only deleted pages count here; suppressed pages do not.
     */
    val hasDeletedPages: Boolean
        get() = deletedPageUuids.isNotEmpty()
}
