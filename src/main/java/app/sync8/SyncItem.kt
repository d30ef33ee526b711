/*
 * Models remotely synced items (folder metadata, document metadata, and origin or result blobs) as
 * a sealed hierarchy whose identity fields default to empty. toProperties writes an item as a
 * string map, and SyncItemParser rebuilds it from such a map plus a file id, so both must agree on
 * keys and type strings. withFileId returns a copy carrying the remote id.
 */
package app.sync8

sealed interface SyncItem {
    val type: String
    val folderUuid: String
        get() = ""
    val docUuid: String
        get() = ""
    val fileUuid: String
        get() = ""
    val fileId: String?

    fun withFileId(fileId: String): SyncItem
    /**
     * An empty fileId is treated like null, and both throw IllegalStateException naming the cache
     * key.
     */
    fun requireFileId(): String = fileId?.takeIf { it.isNotEmpty() }
        ?: error("sync3 remote item has no fileId: ${cacheKey()}")

    fun isFolderMeta(): Boolean = this is FolderMeta

    fun isDocumentMeta(): Boolean = this is DocumentMeta

    /**
     * Only the uuids relevant to the type are used, e.g. a result_blob with docUuid "d1" and
     * fileUuid "f2" gives "result_blob:d1:f2".
     */
    fun cacheKey(): String = when (type) {
        "folder_meta" -> "folder_meta:$folderUuid"
        "doc_meta" -> "doc_meta:$docUuid"
        "origin_blob", "result_blob" -> "$type:$docUuid:$fileUuid"
        else -> type
    }

    fun toProperties(): LinkedHashMap<String, String> = linkedMapOf(
        "sync3" to "1",
        "sync3Type" to type,
    ).apply {
        // Empty uuids are left out, and the parser reads missing keys back as empty through
        // orEmpty.
        if (folderUuid.isNotEmpty()) put("folderUuid", folderUuid)
        if (docUuid.isNotEmpty()) put("docUuid", docUuid)
        if (fileUuid.isNotEmpty()) put("fileUuid", fileUuid)
    }

    data class FolderMeta(override val folderUuid: String, override val fileId: String?) : SyncItem {
        override val type: String = "folder_meta"

        override fun withFileId(fileId: String): SyncItem = copy(fileId = fileId)
    }

    data class DocumentMeta(override val docUuid: String, override val fileId: String?) : SyncItem {
        override val type: String = "doc_meta"

        override fun withFileId(fileId: String): SyncItem = copy(fileId = fileId)
    }

    data class Blob(
        override val type: String,
        override val docUuid: String,
        override val fileUuid: String,
        override val fileId: String?,
    ) : SyncItem {
        /**
         * Any type other than the two blob types throws IllegalArgumentException at construction.
         */
        init {
            require(
                type == "origin_blob" ||
                    type == "result_blob",
            ) { "sync3 invalid blob item type: $type" }
        }

        override fun withFileId(fileId: String): SyncItem = copy(fileId = fileId)
    }

    object SyncItemParser {
        // Rebuilds an item from remote file properties; null when they don't describe a sync3 item.
        fun parse(fileId: String, props: Map<String, String>): SyncItem? {
            if (props["sync3"] != "1") return null
            // A missing sync3Type returns null from parse, and an unknown type also yields null
            // rather than throwing.
            return when (props["sync3Type"] ?: return null) {
                "folder_meta" -> FolderMeta(props["folderUuid"].orEmpty(), fileId)
                "doc_meta" -> DocumentMeta(props["docUuid"].orEmpty(), fileId)
                "origin_blob", "result_blob" -> Blob(
                    type = props["sync3Type"].orEmpty(),
                    docUuid = props["docUuid"].orEmpty(),
                    fileUuid = props["fileUuid"].orEmpty(),
                    fileId = fileId,
                )
                else -> null
            }
        }
    }
}
