package app.bitmap

import android.graphics.Bitmap
import app.log.ErrorLogger
import java.io.File
import java.io.FileOutputStream
import A1.c_2

class ToJpgWithResultCoroutine(
    private val path: String,
    private val bitmap: Bitmap
) {
    /**
     * Returns true only when every step finishes; any throwable is logged and gives false.
     */
    suspend fun invokeSuspend(): Boolean {
        try {
            val bitmapFile = File(path)
            if (bitmapFile.getParentFile()?.exists() == false)
                // Missing parent directories are created so createNewFile below can succeed.
                if (bitmapFile!!.getParentFile() != null) bitmapFile!!.getParentFile()!!.mkdirs()
            if (bitmapFile.exists()) bitmapFile.delete()
            bitmapFile.createNewFile()
            val fOut = FileOutputStream(bitmapFile)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut)
            fOut.flush()
            fOut.close()
            val exif = c_2(bitmapFile!!.getAbsolutePath())
            // Stores the same 100 used as the JPEG quality, as text.
            exif.D("UserComment",100.toString())
            exif.z()
            return true
        } catch (e: Throwable) {
        ErrorLogger.logError("butjwr",e)
        return false
        }
    }
}
