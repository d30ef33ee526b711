/*
 * Holds one Drive folder's ID, name, parents, optional creation time and app properties.
 */
package app.drive2

data class DriveFolderInfo(
    val id: String,
    val name: String,
    val parentIds: List<String>,
    val createdTimeMillis: Long?,
    val appProperties: Map<String, String>
)
