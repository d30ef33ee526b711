package app.cache

import Oe.k_2
import java.io.Closeable

/**
 * A body must be closed after use, which also releases its source.
 */
abstract class CacheBody : Closeable {

    /**
     * May be null; SnapshotBody never supplies one.
     */
    abstract fun contentType(): ContentType?

    abstract fun source(): k_2

    abstract class ContentType
}
