/*
 * Copies a local file into shared public storage and returns where the copy went, or null on
 * failure. From Android Q on it inserts a MediaStore row under RELATIVE_PATH and writes through
 * the content uri, returning that uri as a string. Below Q it writes straight into the public
 * directory and returns the absolute path. Both branches share one byte-copy loop and one finally
 * block that closes the streams.
 */
package app.share

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import app.log.ErrorLogger
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

/**
 * Returns null if the source is missing, if no output stream could be opened, or if anything
 * throws. context is only dereferenced on the Q branch.
 */
suspend fun saveToPublicDirectory(file: File, context: Context?, displayName: String?, mimeType: String, directoryType: String, relativePath: String): String? {
    if (!file.exists()) return null
    var ins: InputStream? = null
    var os: OutputStream? = null
    try {
        var returnURI: String? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Scoped storage: insert through MediaStore and write to the returned uri
            val contentValues = ContentValues()
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            // For directoryType "Download" and relativePath "Reports" this stores
            // "Download/Reports".
            contentValues.put(
                MediaStore.MediaColumns.RELATIVE_PATH,
                directoryType + File.separator + relativePath
            )

            val externalUri = context!!.contentResolver

            // PDFs go to the generic Files collection; every other MIME type is inserted into the
            // Images collection.
            val contentUri =
                if (mimeType == "application/pdf") {
                    MediaStore.Files.getContentUri("external")
                } else {
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                }

            val uri = externalUri.insert(contentUri, contentValues)
            if (uri != null) {
                os = externalUri.openOutputStream(uri)
                returnURI = uri.toString()
            }
        } else {
            var directory = Environment.getExternalStoragePublicDirectory(directoryType).toString()
            directory += File.separator + relativePath
            val dirf = File(directory)
            if (!dirf.exists()) dirf.mkdirs()
            // An existing file with the same name is overwritten.
            val outFile = if (displayName == null) File(dirf, file.name) else File(dirf, displayName)
            os = FileOutputStream(outFile)
            returnURI = outFile.absolutePath
        }

        if (os == null) return null

        ins = FileInputStream(file)
        val buffer = ByteArray(1024)
        var len: Int
        while (true) {
            len = ins.read(buffer)
            // read returns -1 at end of stream, which ends the copy.
            if (len <= 0) break
            os.write(buffer, 0, len)
        }
        return returnURI
    } catch (ex: Exception) {
        ex.printStackTrace()
        ErrorLogger.logError("bererhehx", ex)
        return null
    } finally {
        try {
            if (ins != null) ins.close()
            if (os != null) os.close()
        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }
}
