/*
 * Holds the metadata of one local folder, its child references, its parent path and its own
 * relative path.
 */
package app.sync7

data class LocalFolder(
    val folderUuid: String,
    val displayName: String,
    val createTime: Long,
    val lastEditTime: Long,
    val pinnedTime: Long,
    val children: List<LocalFolderChild>,
    val otherJson: String,
    val parentPath: String,
    val relativePath: String
)
