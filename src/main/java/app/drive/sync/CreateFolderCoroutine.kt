/*
 * Creates a Drive folder, optionally under a parent and with app properties, by running the create
 * call synchronously. The response becomes a folder summary, and the function fails when no
 * summary comes back.
 */
package app.drive.sync

import app.drive2.DriveFolderInfo
import com.google.api.services.drive.model.File

suspend fun createFolderCoroutine(
    folderName: String,
    parentId: String?,
    appProperties: Map<String, String>,
    driveClient: DriveClient
): DriveFolderInfo {
    val metadata = File()
        .setName(folderName)
        .setMimeType("application/vnd.google-apps.folder")
    if (parentId != null) {
        metadata.setParents(listOf(parentId))
    }
    if (appProperties.isNotEmpty()) {
        metadata.setAppProperties(appProperties)
    }
    // Only these fields are requested, so the summary can see nothing else.
    val created = driveClient.drive().files().create(metadata)
        .setFields("id, name, parents, createdTime, appProperties")
        .execute()
    // A null summary makes error throw an IllegalStateException.
    return driveClient.toFileSummary(folderName, created)
        ?: error("sync3 drive create folder missing file id: $folderName")
}
