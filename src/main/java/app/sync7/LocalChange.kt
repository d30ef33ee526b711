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
    companion object {
        /**
         * This shared instance has all eight maps empty.
         */
        val EMPTY = LocalChange()
    }
}
