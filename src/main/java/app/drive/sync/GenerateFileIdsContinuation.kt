/*
 * Asks Drive, under the shared mutex, for count new file ids; an absent id list yields an empty
 * list.
 */
package app.drive.sync

suspend fun DriveClient.generateFileIdsContinuation(count: Int): List<String> = driveMutex.withLock2("generateFileIds") {
    drive().files().generateIds()
        .setCount(count)
        .setSpace("drive")
        .setType("files")
        .execute()
        .ids
        .orEmpty()
}
