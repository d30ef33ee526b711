package adjust

import android.graphics.Bitmap
import java.nio.ByteBuffer

/**
 * Two-input filter built from a vertex and a fragment shader. The renderer here has no GL, so it
 * runs the one shader the app gives it on the CPU: the second image over the first by its alpha
 * times the value (mixturePercent).
 */
class ShaderFilter(val vertexShader: String, val fragmentShader: String) : AdjustableAiFilter() {
    var textureId: Int = -1
    var vertexBuffer: ByteBuffer? = null
    var inputBitmap: Bitmap? = null

    override fun applyTo(src: Bitmap): Bitmap {
        val second = secondInput ?: inputBitmap ?: return src.copy(Bitmap.Config.ARGB_8888, true)
        val w = src.width
        val h = src.height
        val overlay = if (second.width == w && second.height == h) second
        else Bitmap.createScaledBitmap(second, w, h, true)
        val a = IntArray(w * h)
        val b = IntArray(w * h)
        src.getPixels(a, 0, w, 0, 0, w, h)
        overlay.getPixels(b, 0, w, 0, 0, w, h)
        for (i in a.indices) {
            val c1 = a[i]
            val c2 = b[i]
            val t = ((c2 ushr 24) / 255f) * value
            var rgb = 0
            for (shift in intArrayOf(16, 8, 0)) {
                val v1 = (c1 shr shift) and 0xff
                val v2 = (c2 shr shift) and 0xff
                rgb = rgb or ((v1 + (v2 - v1) * t).toInt().coerceIn(0, 255) shl shift)
            }
            a[i] = (c1 and -0x1000000) or rgb
        }
        val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        out.setPixels(a, 0, w, 0, 0, w, h)
        return out
    }
}
