package app.bitmap

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Size
import androidx.exifinterface.media.ExifInterface

/**
 * Image-file facts the PDF writer, the size estimate and the bitmap loader need. (The document
 * repository is app.data.FileDataRepo.)
 */
object FileDataRepo {
    /**
     * Pixel size of the image file at filePath as shown, with its EXIF rotation applied, read from
     * its header only (no pixels are decoded). An unreadable file gives 0 x 0.
     */
    fun getImageSize(context: Context, filePath: String): Size {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(filePath, options)
        val turned = try {
            ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1) in 5..8
        } catch (e: Exception) {
            false
        }
        val w = options.outWidth.coerceAtLeast(0)
        val h = options.outHeight.coerceAtLeast(0)
        return if (turned) Size(h, w) else Size(w, h)
    }
}
