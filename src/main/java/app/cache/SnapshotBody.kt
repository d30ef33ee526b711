/*
 * Cache body whose source is built on the first source() call from fileSystem.i(file) passed to
 * z_2.b, then reused. contentType() is always null, and close() quietly closes both that source
 * and the snapshot.
 */
package app.cache

import Oe.D_2
import Oe.H_2
import Oe.k_2
import Oe.o_2
import Oe.z_2
import diskcache.DiskCache
import util.closeQuietly

class SnapshotBody(val file: D_2, val fileSystem: o_2, val key: String?, val snapshot: DiskCache.Snapshot?) : CacheBody() {

    var source: H_2? = null
    var closed: Boolean = false

    override fun contentType(): ContentType? {
        return null
    }

    override fun source(): k_2 {
        synchronized(this) {
            check(!closed) { "closed" }
            val s = this.source
            if (s != null) {
                return s
            }
            // Built under the monitor, so concurrent first calls cannot create two sources.
            val result = z_2.b(fileSystem.i(file))
            source = result
            return result
        }
    }

    override fun close() {
        synchronized(this) {
            closed = true
            source?.closeQuietly()
            snapshot?.closeQuietly()
        }
    }
}
