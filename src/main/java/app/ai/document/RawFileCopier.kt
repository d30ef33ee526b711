/*
 * Makes a raw JPEG copy of a document's source picture once and reuses it afterwards. Bytes go to
 * a ".tmp" file that is renamed into place only when it is non-empty, so a partly written raw file
 * never appears. A JPEG content URI or a JPEG file path is copied byte for byte. Any other source,
 * or any copy failure, leads to re-encoding the scaled document instead.
 */
package app.ai.document

import ai.file.model.AiFile
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import app.bitmap.BitmapUtil
import app.language.WriteStreamBlock
import app.bitmap.ToJpgWithResultCoroutine
import app.log.ErrorLogger
import java.io.File
import java.io.FileInputStream
import java.util.Locale

suspend fun AiFile.createRawFile(context: Context) {
    val tempFile = File(this.getRawImagePath(context))
    // An existing raw file is kept as it is and never rewritten.
    if (tempFile.exists()) return
    val filePathDir = File(this.getFilePath(context))
    if (!filePathDir.exists()) filePathDir.mkdirs()
    val tempRaw = File(tempFile.absolutePath + ".tmp")
    // A temp file left over from an interrupted run is removed before writing starts.
    if (tempRaw.exists()) tempRaw.delete()
    var success = true
    try {
        val picUri = this.processingPicPath!!
        // The display name the content provider gives the picture (v1.b_2, a minified helper absent here).
        val displayName = context.contentResolver.query(
            Uri.parse(picUri), arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null
        )?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
        // Example: a display name of "scan.JPG" passes the third check. A null name becomes empty
        // and matches no check.
        val path = if (displayName != null) displayName else ""
        val isJpeg = when {
            path.endsWith(".jpg", false) -> true
            path.endsWith(".jpeg", false) -> true
            path.endsWith(".JPG", false) -> true
            else -> path.endsWith(".JPEG", false)
        }
        if (isJpeg) {
            val inputStream = context.getContentResolver().openInputStream(Uri.parse(this.processingPicPath))!!
            WriteStreamBlock(tempRaw, inputStream).invoke()
        } else if ((this.processingPicPath?.lowercase(Locale.ROOT)?.endsWith(".jpg", false) == true
                    || this.processingPicPath?.lowercase(Locale.ROOT)?.endsWith(".jpeg", false) == true)
            && File(this.processingPicPath!!).exists() && File(this.processingPicPath!!).length() > 0L
        ) {
            // Reached when the display name is not JPEG-like. Here processingPicPath is read as a
            // plain file path, lowercased so ".JPG" also matches, and the file must exist and be
            // non-empty.
            FileInputStream(this.processingPicPath!!).use { inputStream ->
                WriteStreamBlock(tempRaw, inputStream).invoke()
            }
        } else {
            success = false
        }
    } catch (ex: Throwable) {
        success = false
        ErrorLogger.logError("afucrf", ex)
    }
    try {
        // Fall back to re-encoding the decoded image when the source could not be copied directly
        if (!success) {
            val scaledDocument = scaleAiDocument(this, context, null, null)
            success = ToJpgWithResultCoroutine(tempRaw.absolutePath, scaledDocument).invokeSuspend()
        }
        if (success && tempRaw.exists() && tempRaw.length() > 0L) {
            // If the rename fails, the temp file is dropped. The raw path then stays absent, so
            // the next call tries again from scratch.
            if (!tempRaw.renameTo(tempFile)) {
                tempRaw.delete()
            }
        }
    } catch (ex: Throwable) {
        tempRaw.delete()
        ErrorLogger.logError("afucrf", ex)
    }
}
