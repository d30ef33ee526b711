/*
 * Applies only a contrast adjustment of strength 0.49 through a_2, with no FTT or native step, and
 * returns what a gives back.
 */
package imagefilter

import android.content.Context
import android.graphics.Bitmap
import app.filter.BaseGroupFilter
import app.log.ErrorLogger
import nd.a_2
import filtertype.FilterType
import filtertype.FilterType2
import adjust.BrightnessAdjuster
import adjust.ContrastAdjuster
import adjust.SharpenAdjuster

class SuperImageFilter(context: Context) : BaseGroupFilter(context) {

    override fun getFilterType(): FilterType2 = FilterType2.SUPER_IMAGE

    override fun initFilters() {
        adjustableFilters.add(AdjustableFilterModel(FilterType.CONTRAST, ContrastAdjuster()))
        adjustableFilters.add(AdjustableFilterModel(FilterType.BRIGHTNESS, BrightnessAdjuster()))
        adjustableFilters.add(AdjustableFilterModel(FilterType.SHARPEN, SharpenAdjuster()))
    }

    override fun processBitmap(context: Context, bitmap: Bitmap): Bitmap {
        return try {
            val pipeline = a_2(context)
            val contrast = ContrastAdjuster().apply { setStrength(0.49f) }
            pipeline.b(contrast)
            // The original bitmap goes straight into the pipeline, with no ARGB_8888 copy as in
            // the FTT-based filters.
            pipeline.a(bitmap)
        } catch (t: Throwable) {
            ErrorLogger.logError("sigaf", t)
            bitmap
        }
    }
}
