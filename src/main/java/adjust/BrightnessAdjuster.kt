/*
 * Shifts every RGB channel of the bitmap by the same amount.
 */
package adjust

import android.graphics.Bitmap

class BrightnessAdjuster : AdjustableAiFilter() {
    override fun minValue(): Float = -0.5f
    override fun maxValue(): Float = 0.5f
    override fun defaultValue(): Float = 0f

    override fun applyTo(src: Bitmap): Bitmap {
        // param spans -0.5..0.5, so add spans -127..127; for example, value 0.75 gives param 0.25
        // and add 63.
        val add = (param() * 255).toInt()
        if (add == 0) return src.copy(Bitmap.Config.ARGB_8888, true)
        return src.mapRgb { it + add }
    }
}
