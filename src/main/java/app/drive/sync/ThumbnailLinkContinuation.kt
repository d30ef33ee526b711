/*
 * Returns a file's thumbnail link, or an empty string if trashed or linkless.
 */
package app.drive.sync

suspend fun DriveClient.thumbnailLinkContinuation(fileId: String): String {
    val file = driveMutex.withLock2("getThumbnailLink") {
        // An empty fileId throws IllegalArgumentException before any request.
        require(fileId.isNotEmpty()) { "sync3 drive thumbnail requires fileId" }
        drive().files().get(fileId)
            .setFields("id, trashed, thumbnailLink")
            .execute()
    }
    return if (file.trashed == true) "" else file.thumbnailLink.orEmpty()
}
