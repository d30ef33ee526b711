/*
 * Holds one Drive change; isRemovedOrTrashed is true if it was removed or its file is trashed.
 */
package app.drive2

data class DriveChange(
    val fileId: String,
    val removed: Boolean,
    val file: DriveFileInfo?,
    val timeMillis: Long?
) {
    val isRemovedOrTrashed: Boolean
        get() = removed || file?.trashed ==  true
}
