/*
 * Copies the content behind a Uri into a new temporary file in the activity's external cache
 * folder and returns that file's path. getFilePathFromUri opens the stream and takes an extension
 * from the path that resolveFilePath gives, then saveStreamToTempFile copies the stream. When no
 * copy is made, the path returned by resolveFilePath becomes the result.
 */
package app.util4

import android.net.Uri
import app.context.FeedbackBaseActivity
import app.log.ErrorLogger
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

object ImageFileUtil {
    
    fun getFilePathFromUri(activity: FeedbackBaseActivity?, uri: Uri?): String? {
        var filePath: String? = null
        
        // A null Uri, or one without an authority, skips the copy and goes straight to the
        // fallback below. A null activity makes the !! throw, and the catch absorbs it.
        if (uri != null && uri.authority != null) {
            var inputStream: InputStream? = null
            try {
                inputStream = activity!!.contentResolver.openInputStream(uri)
                
                // The extension is the text after the last dot. A path with no dot yields no
                // extension.
                val extension = resolveFilePath(activity, uri)
                    ?.let { it.substringAfterLast("/").substringAfterLast(".", "") }
                    ?.takeIf { it.isNotEmpty() }
                
                // For example, a resolved path ending in scan.png gives png, so the copy is named
                // IMG, then generated digits, then .png.
                val tempFile = saveStreamToTempFile(activity, inputStream, extension)
                if (tempFile != null) {
                    filePath = tempFile.path
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    // The stream is opened and closed here. saveStreamToTempFile only reads from
                    // it.
                    inputStream?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        
        // Reached when the copy was skipped, threw, or returned null. Errors here are printed and
        // swallowed too, so the method returns null rather than throwing.
        if (filePath.isNullOrEmpty()) {
            try {
                filePath = resolveFilePath(activity!!, uri)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        
        return filePath
    }
    
    fun saveStreamToTempFile(
        activity: FeedbackBaseActivity,
        inputStream: InputStream?,
        extension: String?
    ): File? {
        var tempFile: File? = null
        
        if (inputStream != null) {
            try {
                // A null extension gives .jpg.
                val extensionSuffix = "." + (extension ?: "jpg")
                tempFile = File.createTempFile(
                    "IMG",
                    extensionSuffix,
                    activity.externalCacheDir
                )
                
                FileOutputStream(tempFile).use { outputStream ->
                    val buffer = ByteArray(8192)
                    var bytesRead: Int
                    
                    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                        outputStream.write(buffer, 0, bytesRead)
                    }
                    
                    outputStream.flush()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ErrorLogger.logError("cci", e)
                // The partial file is deleted and null is returned, so a failed copy leaves no
                // file behind.
                tempFile?.delete()
                tempFile = null
            }
        }
        
        return tempFile
    }
}
