/*
 * Routes each new bitmap through EffectFilter on a fresh renderer before render applies the
 * default contrast, brightness and sharpen chain.
 */
package app.filter

import adjust.BrightnessAdjuster
import adjust.ContrastAdjuster
import adjust.SharpenAdjuster
import android.content.Context
import android.graphics.Bitmap
import effect.EffectFilter
import filtertype.FilterType2
import filtertype.FilterType

class GrayscaleFilterGroup(context: Context) : BaseGroupFilter(context) {
    override fun getFilterType(): FilterType2 {
        return FilterType2.GRAYSCALE
    }

    override fun initFilters() {
        adjustableFilters.add(
            AdjustableFilterModel(FilterType.CONTRAST, ContrastAdjuster())
        )
        adjustableFilters.add(AdjustableFilterModel(FilterType.BRIGHTNESS, BrightnessAdjuster()))
        adjustableFilters.add(AdjustableFilterModel(FilterType.SHARPEN, SharpenAdjuster()))
    }

    override fun processBitmap(context: Context, bitmap: Bitmap): Bitmap {
        // A new renderer is built per call, separate from the base one. Exceptions propagate to
        // setBitmap, which logs them and keeps the previous bitmap.
        val renderer = nd.a_2(context)
        renderer.b(EffectFilter())
        return renderer.a(bitmap)
    }
}
