/*
 * Describes one pushed document; by default it does not advance the last edit time, keeps no
 * remote page uuids and has no page-delete revision.
 */
package app.sync5

internal data class PushDocument(
    val uuid: String,
    val forceCreateMeta: Boolean,
    val advanceLastEditTime: Boolean = false,
    val preserveRemotePageUuids: Set<String> = emptySet(),
    val pageDeleteIntentRevision: Long? = null,
) {
    /**
     * Depends only on nullness, so a revision of 0 still counts as an intent.
     */
    val hasPageDeleteIntent: Boolean
        get() = pageDeleteIntentRevision != null
}
