/*
 * Carries a sync status update for one item, keyed by type and UUID. Fields after status default
 * to false, zero or empty strings.
 */
package app.sync3

data class SyncStateUpdateDto(
    val itemType: String,
    val itemUuid: String,
    val status: String,
    val dirty: Boolean = false,
    val localEditTime: Long = 0,
    val remoteEditTime: Long = 0,
    val message: String = "",
    val displayName: String = "",
    val pageCount: Int = 0,
    val locallyDeleted: Boolean = false,
    val coverThumbnailLink: String = ""
)
