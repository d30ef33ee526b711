/*
 * Holds a file name, an optional length and a stream factory. consume opens a fresh stream on each
 * call and hands it to the block as MediaContent. The stream is closed afterwards, even if the
 * block throws.
 */
package app.drive.sync

import app.http.MediaContent
import java.io.InputStream
import java.net.URLConnection

class DriveMediaContent(
    val fileName: String,
    private val contentLength: Long?,
    private val streamSupplier: () -> InputStream
) {
    /** The media type the file name stands for (application/octet-stream when unknown). */
    val mimeType: String
        get() = URLConnection.guessContentTypeFromName(fileName) ?: "application/octet-stream"

    fun <T> consume(block: (MediaContent) -> T): T {
        return streamSupplier().use { inputStream ->
            val content = MediaContent(inputStream, fileName)
            if (contentLength != null) content.length = contentLength
            block(content)
        }
    }
}
