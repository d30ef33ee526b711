/*
 * Converts a bitmap to grayscale on the CPU: it copies the pixels into an array and writes a new
 * ARGB_8888 bitmap, leaving the source unchanged.
 */
package effect

import android.graphics.Bitmap

/** Grayscale by luminance (0.2125, 0.7154, 0.0721), alpha kept. */
class EffectFilter : od.b_2() {
    override fun applyTo(src: Bitmap): Bitmap {
        val w = src.width
        val h = src.height
        val px = IntArray(w * h)
        src.getPixels(px, 0, w, 0, 0, w, h)
        for (i in px.indices) {
            val c = px[i]
            // Weighted sum of red, green and blue, clamped to 0..255. Pure red (255, 0, 0) gives
            // 54.19, truncated to 54.
            val l = (((c shr 16) and 0xff) * 0.2125f + ((c shr 8) and 0xff) * 0.7154f + (c and 0xff) * 0.0721f)
                .toInt().coerceIn(0, 255)
            px[i] = (c and -0x1000000) or (l shl 16) or (l shl 8) or l
        }
        val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        out.setPixels(px, 0, w, 0, 0, w, h)
        return out
    }
}
