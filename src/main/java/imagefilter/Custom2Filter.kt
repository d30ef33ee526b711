/*
 * Runs FTT.filterBitmap with mode 1 on a mutable ARGB_8888 copy, so the caller's bitmap is left as
 * it was, and returns that copy.
 */
package imagefilter

import android.content.Context
import android.graphics.Bitmap
import app.filter.BaseGroupFilter
import app.log.ErrorLogger
import com.dj.lib.ftt.FTT
import filtertype.FilterType
import filtertype.FilterType2
import adjust.BrightnessAdjuster
import adjust.ContrastAdjuster
import adjust.SharpenAdjuster

class Custom2Filter(context: Context) : BaseGroupFilter(context) {
    override fun getFilterType(): FilterType2 = FilterType2.CUSTOM2

    /**
     * Adjustables are added in the order contrast, brightness, sharpen, the same three as in every
     * filter shown here.
     */
    override fun initFilters() {
        adjustableFilters.add(AdjustableFilterModel(FilterType.CONTRAST, ContrastAdjuster()))
        adjustableFilters.add(AdjustableFilterModel(FilterType.BRIGHTNESS, BrightnessAdjuster()))
        adjustableFilters.add(AdjustableFilterModel(FilterType.SHARPEN, SharpenAdjuster()))
    }

    override fun processBitmap(context: Context, bitmap: Bitmap): Bitmap {
        return try {
            val out = bitmap.copy(Bitmap.Config.ARGB_8888, true)
            FTT.filterBitmap(context, out, 1)
            out
        } catch (t: Throwable) {
            ErrorLogger.logError("c2gafpb", t)
            bitmap
        }
    }
}
