/*
 * Runs a Drive file query under the shared Drive mutex and returns at most one match as a
 * DriveFileInfo, or null when nothing matches. When parentId is given, the record is passed
 * through DriveFileInfo.withParentIds with that single id.
 */
package app.drive.sync

import app.drive.sync.DriveClient.Companion.toFileRecord
import app.drive2.DriveFileInfo

suspend fun DriveClient.findFileContinuation(query: String, parentId: String?): DriveFileInfo? = driveMutex.withLock2("findFile") {
    val files = drive().files().list()
        .setSpaces("drive")
        .setQ(query)
        .setFields("files(id, name, mimeType, size, md5Checksum, trashed, parents, createdTime, modifiedTime, appProperties, thumbnailLink, version)")
        .execute()
        .files
        .orEmpty()
    // When several files match, the one with the smallest id wins
    files.minByOrNull { it.id }?.toFileRecord()
        ?.let { if (parentId != null) DriveFileInfo.withParentIds(it, listOf(parentId)) else it }
}
