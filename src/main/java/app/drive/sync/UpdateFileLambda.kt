/*
 * Uploads new content and metadata for an existing Drive file and returns the updated file as a
 * DriveFileInfo. The metadata always carries the content's mime type. It carries the name and app
 * properties only when they are non-empty, so the file keeps its current values otherwise.
 */
package app.drive.sync

import app.drive2.DriveFileInfo
import com.google.api.services.drive.model.File

private class UpdateFileLambda(
    private val client: DriveClient,
    private val request: DriveMediaContent,
    private val name: String?,
    private val properties: Map<String, String>,
    private val fileId: String
) {
    suspend operator fun invoke(): DriveFileInfo {
        val drive = client.drive()
        val meta = File()
            .setMimeType(request.mimeType)
            .apply {
                if (!this@UpdateFileLambda.name.isNullOrEmpty()) {
                    this.name = this@UpdateFileLambda.name
                }
                if (this@UpdateFileLambda.properties.isNotEmpty()) {
                    appProperties = this@UpdateFileLambda.properties
                }
            }

        return request.consume { content ->
            val update = drive.files().update(fileId, meta, content)
            // Direct upload sends the content in one request rather than as a resumable upload.
            update.mediaHttpUploader.isDirectUploadEnabled = true
            val file = update
                .setFields("id, name, mimeType, size, md5Checksum, trashed, parents, createdTime, modifiedTime, appProperties, thumbnailLink, version")
                .execute()
            // A null record from toFileRecord becomes an exception naming the file by its name, or
            // by its id when no name was given.
            client.toFileRecord(file, name, request.mimeType)
                ?: throw IllegalStateException("sync3 drive update missing file id: ${name ?: fileId}")
        }
    }
}
