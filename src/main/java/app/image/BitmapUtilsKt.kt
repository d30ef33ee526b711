package app.image

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix

/**
 * Helper functions for Bitmap manipulation.
 */

/**
 * Converts a Bitmap to ARGB_8888 configuration if it is not already.
 *
 * @return A new Bitmap with ARGB_8888 config or the original if already matching.
 */
fun Bitmap.toArgb8888(): Bitmap {
    // Bitmaps already in ARGB_8888 are returned as is, so the result may be the same object as the
    // receiver.
    if (config == Bitmap.Config.ARGB_8888) return this
    val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    Canvas(output).drawBitmap(this, 0f, 0f, null)
    return output
}

/**
 * Scales the Bitmap up so that its width and height are even.
 *
 * @param source The original bitmap.
 * @return A new Bitmap with even dimensions or the original if already even.
 */
fun padToEven(source: Bitmap):Bitmap {
    val w = source.width
    val h = source.height

    val newW = if (w % 2 == 0) w else w + 1
    val newH = if (h % 2 == 0) h else h + 1

    if (newW == w && newH == h) return source

    // Each odd side grows by one pixel. For example, 101x200 gives sx = 102/101 ≈ 1.0099 and sy =
    // 1.0, scaled with filtering.
    val sx = newW.toFloat() / w.toFloat()
    val sy = newH.toFloat() / h.toFloat()
    val matrix = Matrix().apply { postScale(sx, sy) }

    return Bitmap.createBitmap(source, 0, 0, w, h, matrix, true)
}
