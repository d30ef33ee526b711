/*
 * Stretches each channel around mid-grey 127.5 by factor param (0..2); param 2 maps 100 to 72.5,
 * which truncates to 72.
 */
package adjust

import android.graphics.Bitmap

open class ContrastAdjuster : AdjustableAiFilter() {
    override fun minValue(): Float = 0f
    override fun maxValue(): Float = 2f
    override fun defaultValue(): Float = 1f

    override fun applyTo(src: Bitmap): Bitmap {
        val k = param()
        return src.mapRgb { ((it - 127.5f) * k + 127.5f).toInt() }
    }
}
