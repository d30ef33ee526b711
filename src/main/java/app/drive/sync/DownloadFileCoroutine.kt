package app.drive.sync

import app.sync.errors.wrapLocalStorageFullInternal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import java.io.File

/**
 * Streams a Drive file's media into a temporary sibling file, then moves or copies it over the
 * destination and returns its size in bytes. On any failure the temporary file is removed and the
 * error is handed to a storage-full wrapper before it is rethrown.
 */
suspend fun downloadFileCoroutine(
    fileId: String,
    destination: File,
    driveClient: DriveClient
): Long {
    if (fileId.length <= 0) {
        throw IllegalArgumentException("sync3 drive download requires fileId")
    }
    destination.parentFile?.mkdirs()
    // With no parent directory, the temporary file goes in the app cache directory.
    val tempParent = destination.parentFile ?: driveClient.context.cacheDir
    // Download into a temporary file first and move it into place afterwards.
    val tempFile = File(tempParent, "${destination.name}.download")
    try {
        val drive = driveClient.drive()
        // Interruptible, so cancelling the caller stops a download in progress.
        runInterruptible(Dispatchers.IO) {
            tempFile.outputStream().use { out -> drive.files().get(fileId).executeMediaAndDownloadTo(out) }
        }
        // An empty download throws here, so the catch deletes the temporary file.
        require(tempFile.length() > 0L) { "sync3 drive downloaded empty file: $fileId" }
        if (destination.exists()) destination.delete()
        // Rename can fail, for example across file systems, so copy and delete instead.
        if (!tempFile.renameTo(destination)) {
            tempFile.copyTo(destination, overwrite = true)
            tempFile.delete()
        }
        return destination.length()
    } catch (error: Throwable) {
        tempFile.delete()
        // If the wrapper returns, the original error is rethrown.
        error.wrapLocalStorageFullInternal()
        throw error
    }
}
