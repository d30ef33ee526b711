/*
 * Defines a disk cache looked up by string key, whose snapshots expose data and metadata paths.
 * Its builder creates a DiskCache2 sized from the total capacity of the volume that holds the
 * directory.
 */
package diskcache

import ranges.RangeUtils
import files.FilePath
import files.FileSystem
import files.FileSystemOps
import android.os.StatFs
import kotlinx.coroutines.Dispatchers
import java.io.Closeable

interface DiskCache {

    fun get(key: String): Snapshot?

    fun edit(key: String): DiskCache2.Editor?

    fun getFileSystem(): FileSystem

    interface Snapshot : Closeable {
        fun getData(): FilePath

        fun getMetadata(): FilePath

        fun openEditor(): DiskCache2.Editor?
    }

    class DiskCacheBuilder{
        var directory : FilePath? = null
        val fileSystem : FileSystemOps = FileSystem.SYSTEM
        val maxSizePercent = 0.02
        val minSize : Long = 10 * 1024 * 1024 // 10 MB
        val maxSize : Long =  250 * 1024 * 1024 // 250 MB
        val dispatcher = Dispatchers.IO


        fun build(): DiskCache2 {
            // The directory must be set first, or checkNotNull throws IllegalStateException.
            val directory = checkNotNull(directory) { "directory == null" }
            var maxSize: Long = 0
            if (maxSizePercent > 0) {
                try {
                    val stats = StatFs(directory.toFile().absolutePath)
                    // For example, 2% of a 64 GiB volume is about 1.28 GiB, which is then bounded
                    // by the 250 MB field this.maxSize rather than the local variable.
                    maxSize = (maxSizePercent * stats.blockCountLong * stats.blockSizeLong).toLong()
                    maxSize = RangeUtils.clamp(maxSize, minSize, this.maxSize)
                } catch (e: Exception) {
                    // Any failure while reading the volume stats falls back to the 10 MB minimum.
                    maxSize = minSize
                }
            }
            return DiskCache2(
                maxSize,
                fileSystem,
                directory,
                dispatcher
            )
        }
    }
}
