package adjust

import android.graphics.Bitmap

/**
 * A filter with one adjustable value. [value] is the position in the min..max range (0..1), the
 * form the adjust panel and the saved FilterData use; [param] is the filter's own parameter.
 */
abstract class AdjustableAiFilter : od.b_2() {
    var value: Float = (defaultValue() - minValue()) / (maxValue() - minValue())

    /** Uniform location of the value; no GL program in this renderer, so -1. */
    var mixValue: Int = -1
    var valueHolder: Int = -1

    open fun minValue(): Float = 0f
    open fun maxValue(): Float = 1f
    open fun defaultValue(): Float = 0.5f

    fun currentValue(): Float = value
    fun valuePercent(): Float = value
    fun param(): Float = minValue() + value * (maxValue() - minValue())

    fun computeDefault(): Int = -1

    fun applyValue(value: Float, location: Int) {
        this.value = value
        valueHolder = location
    }

    fun setStrength(strength: Float) {
        value = strength
    }

    protected inline fun Bitmap.mapRgb(crossinline f: (Int) -> Int): Bitmap {
        val w = width
        val h = height
        val px = IntArray(w * h)
        getPixels(px, 0, w, 0, 0, w, h)
        for (i in px.indices) {
            val c = px[i]
            val r = f((c shr 16) and 0xff).coerceIn(0, 255)
            val g = f((c shr 8) and 0xff).coerceIn(0, 255)
            val b = f(c and 0xff).coerceIn(0, 255)
            px[i] = (c and -0x1000000) or (r shl 16) or (g shl 8) or b
        }
        val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        out.setPixels(px, 0, w, 0, 0, w, h)
        return out
    }
}
