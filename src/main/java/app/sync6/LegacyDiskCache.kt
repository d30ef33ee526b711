/*
 * Keeps a per-account on-disk cache of downloaded database files in a directory named from the MD5
 * of googleId. A download lands in a temp file from createTempDownloadFile. publishDownload checks
 * its MD5, moves it to the name headFile derives, then deletes every other file there, so the
 * directory keeps one verified copy. findVerifiedFile hashes that copy again on each lookup.
 */
package app.sync6

import util.files.HashUtils
import java.io.File
import java.io.IOException

class LegacyDiskCache(filesDir: File, googleId: String) {
    val cacheDir: File = File(filesDir, "account_" + HashUtils.md5(googleId))

    init {
        if (googleId.isBlank()) {
            throw IllegalArgumentException("sync3 legacy disk cache requires googleId")
        }
    }

    fun headFile(fileId: String, md5sum: String): File {
        // The NUL separator keeps pairs apart that plain concatenation would merge, such as fileId
        // ab with md5 c versus fileId a with md5 bc.
        val cacheKey = HashUtils.md5(fileId + "\u0000" + md5sum)
        return File(cacheDir, "head_" + cacheKey + ".db")
    }

    @Throws(IOException::class)
    fun createTempDownloadFile(): File {
        // mkdirs also returns false when the directory already exists, so the isDirectory check
        // decides whether to throw.
        if (!cacheDir.mkdirs() && !cacheDir.isDirectory) {
            throw IllegalStateException("sync3 cannot create legacy cache directory: " + cacheDir.absolutePath)
        }
        return File.createTempFile("download_", ".db", cacheDir)
    }

    @Throws(IOException::class)
    fun publishDownload(fileId: String, md5sum: String, downloadedFile: File) {
        if (fileId.isBlank() || md5sum.isBlank()) {
            throw IllegalArgumentException("sync3 legacy disk cache requires fileId and md5")
        }
        if (!downloadedFile.isFile || downloadedFile.length() <= 0L) {
            throw IllegalArgumentException("sync3 legacy disk cache cannot publish empty download")
        }
        // The hash is checked before anything is moved, so a bad download never takes the target
        // name.
        val actualMd5 = HashUtils.md5OfFile(downloadedFile)
        if (actualMd5 != md5sum) {
            throw IllegalArgumentException(
                "sync3 legacy disk cache md5 mismatch expected=" + md5sum + " actual=" + actualMd5
            )
        }
        if (!cacheDir.mkdirs() && !cacheDir.isDirectory) {
            throw IllegalStateException("sync3 cannot create legacy cache directory: " + cacheDir.absolutePath)
        }

        val target = headFile(fileId, md5sum)
        // An existing target is cleared first because File.renameTo may refuse to overwrite; if
        // the rename still fails, for example across file systems, the file is copied to a staging
        // name and that copy is renamed.
        if (target.exists()) {
            deleteWithSidecars(target)
        }
        if (!downloadedFile.renameTo(target)) {
            val staging = File(cacheDir, target.name + ".publishing")
            deleteWithSidecars(staging)
            try {
                downloadedFile.copyTo(staging, true)
                if (!staging.renameTo(target)) {
                    throw IOException("sync3 cannot atomically publish legacy db_lock cache")
                }
            } finally {
                deleteWithSidecars(staging)
            }
        }

        // On the copy path the downloaded file is still in the directory and is removed here,
        // along with temp files and older heads.
        val leftovers = (cacheDir.listFiles() ?: arrayOf()).filter { it != target }
        for (leftover in leftovers) {
            deleteWithSidecars(leftover)
        }
    }

    fun findVerifiedFile(fileId: String, md5sum: String): File? {
        if (fileId.isBlank() || md5sum.isBlank()) {
            return null
        }
        val file = headFile(fileId, md5sum)
        if (!file.isFile || file.length() <= 0L) {
            return null
        }
        return try {
            // A mismatch and a hashing error both delete the file, so the caller sees null and the
            // next publish starts clean.
            if (HashUtils.md5OfFile(file) == md5sum) file else {
                deleteWithSidecars(file)
                null
            }
        } catch (ignored: Exception) {
            deleteWithSidecars(file)
            null
        }
    }

    companion object {
        /**
         * Also removes the -wal, -shm and -journal files that SQLite may leave beside the
         * database.
         */
        fun deleteWithSidecars(file: File) {
            file.delete()
            deleteSidecars(file)
        }

        fun deleteSidecars(file: File) {
            File(file.absolutePath + "-wal").delete()
            File(file.absolutePath + "-shm").delete()
            File(file.absolutePath + "-journal").delete()
        }
    }
}
