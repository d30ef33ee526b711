/*
 * Immutable row data for one restorable item, compared field by field.
 */
package restore

data class RestoreItem(
    val id: Long,
    val uuid: String,
    val name: String,
    val date: String,
    val coverPath: String?,
    val progress: Int,
    val removedLocally: Boolean
)
