package app.http

import com.google.api.client.http.AbstractInputStreamContent
import java.io.InputStream
import java.net.URLConnection

/**
 * Upload content read once from [inputStream]; its media type follows the file name
 * (application/octet-stream when unknown). [length] is -1 until the caller knows it.
 */
class MediaContent(private val inputStream: InputStream, fileName: String) :
    AbstractInputStreamContent(URLConnection.guessContentTypeFromName(fileName) ?: "application/octet-stream") {

    private var contentLength: Long = -1L

    override fun getInputStream(): InputStream = inputStream

    override fun getLength(): Long = contentLength

    fun setLength(length: Long) {
        contentLength = length
    }

    override fun retrySupported(): Boolean = false
}
