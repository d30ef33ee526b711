/*
 * Runs cache upkeep under the cache lock. It trims the size and, when needed, rebuilds the
 * journal, recording failures in flags instead of throwing. Each run returns -1.
 */
package app.diskcache

import app.util.Task
import java.io.IOException
import okio.blackholeSink
import okio.buffer

class CleanupTask(
    private val cache: SyncState,
    name: String
) : Task(name, true){
    override fun runOnce(): Long {
        synchronized(cache) {
            // If the cache is not yet initialized or is already closed, nothing is done.
            if (!cache.initialized || cache.closed) {
                return -1
            }
            try {
                cache.trimToSize()
            } catch (e: IOException) {
                // 标记清理失败
                cache.trimFailed = true
            }

            try {
                if (cache.journalRebuildRequired()) {
                    cache.rebuildJournal()
                    // The count is reset only after a successful rebuild.
                    cache.redundantOpCount = 0
                }
            } catch (e: IOException) {
                //  日志重建失败，静默丢弃日志
                cache.rebuildFailed = true
                // After a failed rebuild, journal writes go to a blackhole sink and are discarded.
                cache.journalWriter = blackholeSink().buffer()
            }
        }
        return -1
    }

}
