/*
 * Uploads a new Drive file in one direct request and builds a DriveFileInfo from the created
 * file's metadata through the owning client. It fails when no record can be built.
 */
package app.drive.sync

import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import app.drive2.DriveFileInfo
import app.http.MediaContent

internal class CreateFileAction(
    private val owner: DriveClient,
    private val drive: Drive,
    private val file: File,
    private val expectedId: String,
    private val content: DriveMediaContent
) : (MediaContent) -> DriveFileInfo {
    override fun invoke(mediaContent: MediaContent): DriveFileInfo {
        val create = drive.files().create(file, mediaContent).also {
            // Direct upload sends the media in a single request rather than a resumable session.
            it.mediaHttpUploader.setDirectUploadEnabled(true)
        }
        val createdFile = create
            .setFields("id, name, mimeType, size, md5Checksum, trashed, parents, createdTime, modifiedTime, appProperties, thumbnailLink, version")
            .execute()
        return owner.toFileRecord(createdFile, content.fileName, content.mimeType)
            ?: error("sync3 drive create missing file id: $expectedId")
    }
}
