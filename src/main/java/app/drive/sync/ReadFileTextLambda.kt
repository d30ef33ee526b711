/*
 * Downloads a Drive file's content and decodes all of it as UTF-8 text.
 */
package app.drive.sync

import java.io.ByteArrayOutputStream

private class ReadFileTextLambda(
    private val client: DriveClient,
    private val fileId: String
) {
    suspend operator fun invoke(): String {
        val drive = client.drive()
        return drive.files().get(fileId).executeMediaAsInputStream().use { stream ->
            val buffer = ByteArrayOutputStream(maxOf(8192, stream.available()))
            stream.copyTo(buffer)
            String(buffer.toByteArray(), Charsets.UTF_8)
        }
    }
}
