/*
 * Writes a bitmap to path as PNG, replacing any existing file. Parent directories are not created,
 * so a missing folder makes createNewFile throw, which is logged and gives Unit.
 */
package app.bitmap

import android.graphics.Bitmap
import app.log.ErrorLogger
import java.io.File
import java.io.FileOutputStream

class ToPngCoroutine(
    private val path: String,
    private val bitmap: Bitmap
) {
    // Yields null when the file was written and Unit when writing failed.
    suspend fun invokeSuspend(): Unit? {
        try {
            val bitmapFile = File(path)
            if (bitmapFile.exists()) bitmapFile.delete()
            bitmapFile.createNewFile()
            val fOut = FileOutputStream(bitmapFile)
            try {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut)
                fOut.flush()
            } finally {
                // finally closes the stream even when compress throws, before the outer catch logs
                // the error.
                fOut.close()
            }
            return null
        } catch (e: Throwable) {
        ErrorLogger.logError("butp",e)
        return Unit
        }
    }
}
