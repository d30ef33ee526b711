/*
 * Runs FTT.filterBitmap with mode 0 on an ARGB_8888 copy and returns that copy when the call
 * reports success. Otherwise it applies a contrast of 0.49 through a_2 and returns that result.
 */
package imagefilter

import android.content.Context
import android.graphics.Bitmap
import app.filter.BaseGroupFilter
import app.log.ErrorLogger
import com.dj.lib.ftt.FTT
import nd.a_2
import filtertype.FilterType
import filtertype.FilterType2
import adjust.BrightnessAdjuster
import adjust.ContrastAdjuster
import adjust.SharpenAdjuster

class SuperDocsFilter(context: Context) : BaseGroupFilter(context) {

    override fun getFilterType(): FilterType2 = FilterType2.SUPER_DOCS

    override fun initFilters() {
        adjustableFilters.add(AdjustableFilterModel(FilterType.CONTRAST, ContrastAdjuster()))
        adjustableFilters.add(AdjustableFilterModel(FilterType.BRIGHTNESS, BrightnessAdjuster()))
        adjustableFilters.add(AdjustableFilterModel(FilterType.SHARPEN, SharpenAdjuster()))
    }

    override fun processBitmap(context: Context, bitmap: Bitmap): Bitmap {
        return try {
            val out = bitmap.copy(Bitmap.Config.ARGB_8888, true)
            val ok = FTT.filterBitmap(context, out, 0)
            // The fallback is built from the original bitmap, not from the copy, so anything FTT
            // did to the copy is dropped.
            if (!ok) {
                val pipeline = a_2(context)
                val contrast = ContrastAdjuster().apply { setStrength(0.49f) }
                pipeline.b(contrast)
                pipeline.a(bitmap)
            } else out
        } catch (t: Throwable) {
            // Any Throwable is logged and the input bitmap is returned unchanged.
            ErrorLogger.logError("sdgaf", t)
            bitmap
        }
    }
}
