/*
 * Runs FTT.filterBitmap with mode 0 on an ARGB_8888 copy, hands that copy to a_2 after adding an
 * EffectFilter through b, and returns what a gives back. It differs from CustomBw2Filter only in
 * the mode and the log tag.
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
import effect.EffectFilter
import adjust.BrightnessAdjuster
import adjust.ContrastAdjuster
import adjust.SharpenAdjuster

class CustomBw1Filter(context: Context) : BaseGroupFilter(context) {

    override fun getFilterType(): FilterType2 = FilterType2.CUSTOM_BW1

    override fun initFilters() {
        adjustableFilters.add(AdjustableFilterModel(FilterType.CONTRAST, ContrastAdjuster()))
        adjustableFilters.add(AdjustableFilterModel(FilterType.BRIGHTNESS, BrightnessAdjuster()))
        adjustableFilters.add(AdjustableFilterModel(FilterType.SHARPEN, SharpenAdjuster()))
    }

    override fun processBitmap(context: Context, bitmap: Bitmap): Bitmap {
        return try {
            val out = bitmap.copy(Bitmap.Config.ARGB_8888, true)
            FTT.filterBitmap(context, out, 0)
            val pipeline = a_2(context)
            pipeline.b(EffectFilter())
            // The result is a's return value, which is not necessarily the copy itself.
            pipeline.a(out)
        } catch (t: Throwable) {
            ErrorLogger.logError("cb1gaf", t)
            bitmap
        }
    }
}
