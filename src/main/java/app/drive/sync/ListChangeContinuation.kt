/*
 * Walks every page of Drive changes from a given page token while holding the Drive mutex for the
 * whole walk. It returns all collected changes with the latest new start page token.
 */
package app.drive.sync

import app.drive.sync.DriveClient.Companion.toFileRecord
import app.drive2.DriveChange
import app.drive2.DriveChangeInfo

suspend fun DriveClient.listChangeContinuation(pageToken: String): DriveChangeInfo = driveMutex.withLock2("listChanges") {
    val drive = drive()
    val changes = mutableListOf<DriveChange>()
    var page: String? = pageToken
    var nextToken: String? = null
    // The loop stops once a page has no nextPageToken, so an empty pageToken sends no request and
    // returns no changes and a null token.
    while (!page.isNullOrEmpty()) {
        val result = drive.changes().list(page)
            .setSpaces("drive")
            .setIncludeRemoved(true)
            .setPageSize(1000)
            .setFields("nextPageToken, newStartPageToken, changes(fileId, removed, time, file(id, name, mimeType, size, md5Checksum, trashed, parents, createdTime, modifiedTime, appProperties, thumbnailLink, version))")
            .execute()
        // Changes without a fileId are dropped, and a missing removed flag counts as false.
        changes += (result.changes ?: emptyList()).mapNotNull { change ->
            val changeFileId = change.fileId ?: return@mapNotNull null
            DriveChange(
                fileId = changeFileId,
                removed = change.removed ?: false,
                file = change.file?.toFileRecord(),
                timeMillis = change.time?.value
            )
        }
        page = result.nextPageToken
        // A null or empty newStartPageToken keeps the token from an earlier page.
        nextToken = result.newStartPageToken?.takeIf(String::isNotEmpty) ?: nextToken
    }
    DriveChangeInfo(list = ArrayList(changes), newStartPageToken = nextToken)
}
