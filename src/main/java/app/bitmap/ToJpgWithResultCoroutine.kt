/*
 * Writes a bitmap to path as a quality-100 JPEG, records 100 in the EXIF UserComment tag, and
 * reports success as a Boolean. It does not switch dispatcher itself, so the file IO runs in
 * whatever context the caller uses.
 */
package app.bitmap

import android.graphics.Bitmap
import app.log.ErrorLogger
import java.io.File
import java.io.FileOutputStream
import androidx.exifinterface.media.ExifInterface

class ToJpgWithResultCoroutine(
    private val path: String,
    private val bitmap: Bitmap
) {
    /**
     * Returns true only after both the JPEG write and the EXIF save succeed; any Throwable is
     * logged and yields false.
     */
    suspend fun invokeSuspend(): Boolean {
        try {
            val bitmapFile = File(path)
            if (bitmapFile.getParentFile()?.exists() == false)
                if (bitmapFile!!.getParentFile() != null) bitmapFile!!.getParentFile()!!.mkdirs()
            if (bitmapFile.exists()) bitmapFile.delete()
            bitmapFile.createNewFile()
            FileOutputStream(bitmapFile).use { fOut ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut)
                fOut.flush()
                fOut.close()
            }
            // The use block has already closed the stream, so the EXIF rewrite works on a complete
            // file.
            val exif = ExifInterface(bitmapFile!!.getAbsolutePath())
            exif.setAttribute("UserComment", 100.toString())
            exif.saveAttributes()
            return true
        } catch (e: Throwable) {
        ErrorLogger.logError("butjwr",e)
        return false
        }
    }
}
