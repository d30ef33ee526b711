/*
 * Marks each folder entry as a subfolder or a document. toJson writes the kind as "folder" or
 * "document" together with the uuid, matching FolderParser.
 */
package app.sync.manifest

import org.json.JSONObject

sealed interface FolderChild {
    val uuid: String

    data class SubfolderChild(override val uuid: String) : FolderChild
    data class DocumentChild(override val uuid: String) : FolderChild

    fun toJson(): JSONObject = JSONObject().put(
        "type",
        when (this) {
            is SubfolderChild -> "folder"
            is DocumentChild -> "document"
        }
    ).put("uuid", uuid)
}
