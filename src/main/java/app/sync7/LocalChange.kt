package app.sync7

/**
 * Every map defaults to empty, so a value built with no arguments carries no entries of any kind.
 */
data class LocalChange(
    val deletedFolders: Map<String, Long> = emptyMap(),
    val deletedDocs: Map<String, Long> = emptyMap(),
    val pageDeleteUpdatedDocs: Map<String, Long> = emptyMap(),
    val deferredRemoteDeleteFolders: Map<String, Long> = emptyMap(),
    val deferredRemoteDeleteDocs: Map<String, Long> = emptyMap(),
    val localOnlyDeletedFolders: Map<String, Long> = emptyMap(),
    val localOnlyDeletedDocs: Map<String, Long> = emptyMap(),
    val localOnlyDeletedPages: Map<String, Long> = emptyMap(),
) {
    /** A document changed on this device by a sync round; [restored] when it came from Drive. */
    data class Doc(val uuid: String, val restored: Boolean)

    companion object {
        /**
         * This shared instance has all eight maps empty.
         */
        val EMPTY = LocalChange()
    }
}
