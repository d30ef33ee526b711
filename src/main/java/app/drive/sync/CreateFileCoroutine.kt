/*
 * Builds Drive metadata for a new file under one parent, with an optional preset id and app
 * properties. It then passes the metadata, client and content to the content's consume method
 * inside a CreateFileAction and returns what that yields.
 */
package app.drive.sync

import app.drive2.DriveFileInfo
import com.google.api.services.drive.model.File

suspend fun createFileCoroutine(
    fileName: String,
    content: DriveMediaContent,
    parentId: String,
    fileId: String?,
    appProperties: Map<String, String>,
    driveClient: DriveClient
): DriveFileInfo {
    val metadata = File()
        .setName(fileName)
        .setMimeType(content.mimeType)
        .setParents(listOf(parentId))
    // A preset id lets the file be created under a known Drive id.
    if (!fileId.isNullOrEmpty()) {
        metadata.setId(fileId)
    }
    if (appProperties.isNotEmpty()) {
        metadata.setAppProperties(appProperties)
    }
    val drive = driveClient.drive()
    // A null id becomes an empty string here.
    return content.consume(CreateFileAction(driveClient, drive, metadata, fileId.orEmpty(), content))
}
