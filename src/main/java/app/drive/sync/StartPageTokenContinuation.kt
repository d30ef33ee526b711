/*
 * Fetches the current changes start page token under the Drive mutex, throwing
 * IllegalStateException when the response omits it.
 */
package app.drive.sync

suspend fun DriveClient.startPageTokenContinuation(): String = driveMutex.withLock2("startPageToken") {
    drive().changes().startPageToken
        .setFields("startPageToken")
        .execute()
        .startPageToken
        ?: error("sync3 drive changes startPageToken missing")
}
