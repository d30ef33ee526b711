/*
 * Stores cache entries in a DiskLruCache under a key derived from the caller's string, and wraps
 * that cache's editors and snapshots. edit and get derive the key through the same chain, so a
 * value written under one key string is found again by that string. Editor.commit and
 * Snapshot2.openEditor hold the cache's own lock while they switch one entry between editing and
 * reading.
 */
package diskcache

import Oe.D_2
import Oe.l_2
import Oe.x_2
import Xd.b_2

class DiskCache2 constructor(
    size: Long,
    fileSystem: x_2,
    directory: D_2,
    ioDispatcher: b_2,
) : DiskCache {
    private val cache: DiskLruCache = DiskLruCache(size, fileSystem, directory, ioDispatcher)

    class Editor(private val entry: DiskLruCache.Editor) {
        fun newSink(): D_2 {
            return entry.newFile(0)
        }

        fun commit(): Snapshot2? {
            with(entry.cache) {
                synchronized(this) {
                    entry.complete(success = true)
                    // Completing the edit and reading it back happen under one lock, so the
                    // snapshot returned is the entry as just committed; null passes through when
                    // get finds nothing.
                    return get(entry.entry.key)?.let { Snapshot2(it) }
                }
            }
        }
    }

    override val fileSystem: x_2 = fileSystem

    override fun edit(key: String): Editor? {
        val hashedKey = l_2.a_2.c(key).c("SHA-256").e()
        return cache.edit(hashedKey)?.let { Editor(it) }
    }

    override operator fun get(key: String): Snapshot2? {
        val hashedKey = l_2.a_2.c(key).c("SHA-256").e()
        return cache[hashedKey]?.let { Snapshot2(it) }
    }

    class Snapshot2(private val entry: DiskLruCache.Snapshot) : DiskCache.Snapshot {
        override val metadata: D_2
            get() {
                // Reading either file after close throws IllegalStateException from check.
                check(!entry.closed) { "snapshot is closed" }
                return entry.entry.files[0]
            }
        override val data: D_2
            get() {
                check(!entry.closed) { "snapshot is closed" }
                return entry.entry.files[1]
            }

        override fun openEditor(): Editor? {
            with(entry.cache) {
                synchronized(this) {
                    // The snapshot is closed before edit is called on its key, and both steps run
                    // under the cache lock.
                    entry.close()
                    return edit(entry.entry.key)?.let { Editor(it) }
                }
            }
        }

        override fun close() {
            entry.close()
        }
    }
}
