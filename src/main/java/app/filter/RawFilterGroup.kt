/*
 * Uses the input bitmap as given, since processBitmap is not overridden. When rendering, it
 * applies default contrast, brightness and sharpen adjusters in that order.
 */
package app.filter

import adjust.BrightnessAdjuster
import adjust.ContrastAdjuster
import adjust.SharpenAdjuster
import android.content.Context
import filtertype.FilterType2
import filtertype.FilterType

class RawFilterGroup(context: Context) : BaseGroupFilter(context) {
    override fun getFilterType(): FilterType2 {
        return FilterType2.RAW
    }

    override fun initFilters() {
        adjustableFilters.add(AdjustableFilterModel(FilterType.CONTRAST, ContrastAdjuster()))
        adjustableFilters.add(AdjustableFilterModel(FilterType.BRIGHTNESS, BrightnessAdjuster()))
        adjustableFilters.add(AdjustableFilterModel(FilterType.SHARPEN, SharpenAdjuster()))
    }
}
