/*
 * Sharpens a bitmap with a four-neighbour kernel whose strength is param, from -4 to 4. The
 * default value 0.5 maps to strength 0, which leaves the image unchanged.
 */
package adjust

import android.graphics.Bitmap

class SharpenAdjuster : AdjustableAiFilter() {
    override fun minValue(): Float = -4f
    override fun maxValue(): Float = 4f
    override fun defaultValue(): Float = 0f

    /** 3x3 sharpen: centre * (1 + 4s) minus s times each of the 4 neighbours. */
    override fun applyTo(src: Bitmap): Bitmap {
        val s = param()
        // At strength 0 the kernel is the identity, so a copy is returned and the pixel loop is
        // skipped.
        if (s == 0f) return src.copy(Bitmap.Config.ARGB_8888, true)
        val w = src.width
        val h = src.height
        val px = IntArray(w * h)
        src.getPixels(px, 0, w, 0, 0, w, h)
        val out = IntArray(w * h)
        for (y in 0 until h) {
            for (x in 0 until w) {
                val c = px[y * w + x]
                // At the border the row and column indices are clamped, so the edge pixel stands
                // in for any neighbour outside the bitmap.
                val n = px[maxOf(0, y - 1) * w + x]
                val so = px[minOf(h - 1, y + 1) * w + x]
                val we = px[y * w + maxOf(0, x - 1)]
                val e = px[y * w + minOf(w - 1, x + 1)]
                var rgb = 0
                for (shift in intArrayOf(16, 8, 0)) {
                    val ch = (c shr shift) and 0xff
                    val sum = ((n shr shift) and 0xff) + ((so shr shift) and 0xff) +
                        ((we shr shift) and 0xff) + ((e shr shift) and 0xff)
                    // With s = 1, a centre of 100 and four neighbours of 80, this gives 100 * 5 -
                    // 320 = 180; results outside 0..255 are clamped.
                    val v = (ch * (1 + 4 * s) - s * sum).toInt().coerceIn(0, 255)
                    rgb = rgb or (v shl shift)
                }
                // Alpha is copied unchanged from the centre pixel.
                out[y * w + x] = (c and -0x1000000) or rgb
            }
        }
        val result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        result.setPixels(out, 0, w, 0, 0, w, h)
        return result
    }
}
