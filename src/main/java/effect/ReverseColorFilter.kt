/*
 * Inverts colours on the CPU through a pixel array and returns a new ARGB_8888 bitmap. The two
 * shader strings are only stored here.
 */
package effect

import android.graphics.Bitmap

/** Built from the invert shader pair; inverts RGB and keeps alpha. */
class ReverseColorFilter(val vertexShader: String, val fragmentShader: String) : od.b_2() {
    override fun applyTo(src: Bitmap): Bitmap {
        val w = src.width
        val h = src.height
        val px = IntArray(w * h)
        src.getPixels(px, 0, w, 0, 0, w, h)
        for (i in px.indices) {
            val c = px[i]
            // Flips the low 24 bits and keeps the alpha byte. For example, 0xFF102030 becomes
            // 0xFFEFDFCF.
            px[i] = (c and -0x1000000) or (c.inv() and 0xffffff)
        }
        val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        out.setPixels(px, 0, w, 0, 0, w, h)
        return out
    }
}
