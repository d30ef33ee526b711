/*
 * Closeable cache body exposing an optional content type and a buffered source.
 */
package app.cache

import okio.BufferedSource
import java.io.Closeable

abstract class CacheBody : Closeable {

    abstract fun contentType(): ContentType?

    abstract fun source(): BufferedSource

    abstract class ContentType
}
