/*
 * Converts a folder manifest to a JSON string and back. Folder.toJson writes the root fields and
 * then the children. The children are sorted with app.sync6's ChainedComparator wrapping
 * KindComparator, so the order written depends on those comparators rather than on list order.
 * FolderParser.fromJson requires a "type" of "folder". It reads either the interleaved "children"
 * array, whose entries are tagged "folder" or "document", or the older pair of uuid arrays. Each
 * child is rebuilt as a FolderChild.
 */
package app.sync.manifest

import app.sync6.ChainedComparator
import app.sync6.KindComparator
import org.json.JSONArray
import org.json.JSONObject

data class Folder(
    val uuid: String,
    val displayName: String,
    val createTime: Long,
    val lastEditTime: Long,
    val pinnedTime: Long,
    val children: List<FolderChild>, // interleaved subfolders and docs
    val otherJson: String
) {
    fun toJson(): String {
        val json = JSONObject()
        json.put("version", 1)
        json.put("type", "folder")
        json.put("uuid", uuid)
        json.put("displayName", displayName)
        json.put("createTime", createTime)
        json.put("lastEditTime", lastEditTime)
        json.put("pinnedTime", pinnedTime)

        // This sorts a copy, so the children list held by this Folder is left unchanged.
        val sortedChildren = children.sortedWith(ChainedComparator(KindComparator()))
        var childrenArray = JSONArray()
        for (child in sortedChildren) {
            childrenArray.put(child.toJson())
        }
        json.put("children", childrenArray)
        json.put("otherJson", otherJson)

        return json.toString()
    }

    object FolderParser {
        fun fromJson(json: String): Folder {
            val root = JSONObject(json)
            val type = root.optString("type")
            if (type != "folder") {
                throw IllegalArgumentException("Not a folder manifest")
            }

            // An absent or empty uuid falls back to the older folderUuid key, and getString throws
            // if neither key is present.
            val uuid = root.optString("uuid").takeIf { it.isNotEmpty() }
                ?: root.getString("folderUuid")
            val displayName = root.getString("displayName")
            val createTime = root.getLong("createTime")
            val lastEditTime = root.getLong("lastEditTime")
            val pinnedTime = root.getLong("pinnedTime")

            // A missing children array selects the older format below instead of failing.
            val childrenArray = root.optJSONArray("children")
            val children: List<FolderChild> = if (childrenArray != null) {
                List(childrenArray.length()) { i ->
                    val child = childrenArray.getJSONObject(i)
                    // Tags match FolderChild.toJson. Any other tag aborts the whole parse with
                    // IllegalStateException from error().
                    when (val childType = child.getString("type")) {
                        "folder" -> FolderChild.SubfolderChild(child.getString("uuid"))
                        "document" -> FolderChild.DocumentChild(child.getString("uuid"))
                        else -> error("Unknown folder child type: $childType")
                    }
                }
            } else {
                // Older format: separate lists of subfolder and document uuids
                val childFolderUuids = root.optJSONArray("childFolderUuids")
                    ?.let { array -> List(array.length()) { array.getString(it) } }
                    ?: emptyList()
                val folderChildren = childFolderUuids.map { FolderChild.SubfolderChild(it) }

                val childDocUuids = root.optJSONArray("childDocUuids")
                    ?.let { array -> List(array.length()) { array.getString(it) } }
                    ?: emptyList()
                val docChildren = childDocUuids.map { FolderChild.DocumentChild(it) }

                // Documents come first, then subfolders, and each group keeps its array order. If
                // both older arrays are absent, the folder has no children.
                docChildren + folderChildren
            }

            val otherJson = root.getString("otherJson")
            return Folder(uuid, displayName, createTime, lastEditTime, pinnedTime, children, otherJson)
        }
    }
}
