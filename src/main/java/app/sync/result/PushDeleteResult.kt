/*
 * Totals of a push-delete run: folders, documents, deleted ids, requested files, and failed,
 * missing or deferred items.
 */
package app.sync.result

data class PushDeleteResult(
        val folderCount: Int,
        val docCount: Int,
        val deletedDocUuids: Set<String> = emptySet(),
        val deletedBlobFileIds: Set<String> = emptySet(),
        val requestedFileCount: Int,
        val failedFileIds: Set<String>,
        val missingItemCount: Int,
        val deferredItemCount: Int = 0
) {
    /**
     * True only with no failed, missing or deferred items; counts and deleted sets are ignored.
     */
    val hasNoChanges: Boolean
        get() = failedFileIds.isEmpty() && missingItemCount == 0 && deferredItemCount == 0
    companion object {
        val EMPTY = PushDeleteResult(0, 0, emptySet(), emptySet(), 0, emptySet(), 0, 0)
    }
}
