/*
 * Wraps an already open buffered source as a cache body with a fixed content type. The directory
 * argument is only checked and not kept; a non-directory makes construction throw
 * IllegalArgumentException.
 */
package app.cache

import okhttp3.internal.closeQuietly
import okio.BufferedSource
import java.io.File

class FileCacheBody(source: BufferedSource, cacheDirectory: File, val contentType: CacheBody.ContentType?) : CacheBody() {

    val source: BufferedSource? = source
    var closed: Boolean = false

    init {
        require(cacheDirectory.isDirectory) { "cacheDirectory must be a directory." }
    }

    override fun contentType(): ContentType? {
        return contentType
    }

    override fun source(): BufferedSource {
        // source() and close() lock the same monitor, so once close() has run, every source() call
        // throws IllegalStateException.
        synchronized(this) {
            check(!closed) { "closed" }
            // there is no backing file to reopen, so a missing source fails here
            return source ?: throw NullPointerException()
        }
    }

    override fun close() {
        synchronized(this) {
            closed = true
            source?.closeQuietly()
        }
    }
}
