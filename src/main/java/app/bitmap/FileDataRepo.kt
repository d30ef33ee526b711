package app.bitmap

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Size

/**
 * Image-file facts the PDF writer, the size estimate and the bitmap loader need. (The document
 * repository is app.data.FileDataRepo.)
 */
object FileDataRepo {
    /**
     * Pixel size of the image file at filePath, read from its header only (no pixels are decoded).
     * An unreadable file gives 0 x 0.
     */
    fun getImageSize(context: Context, filePath: String): Size {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(filePath, options)
        return Size(options.outWidth.coerceAtLeast(0), options.outHeight.coerceAtLeast(0))
    }
}
