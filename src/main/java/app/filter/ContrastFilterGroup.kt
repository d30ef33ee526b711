/*
 * Starts the CONTRAST slot with a HighContrastFilter set to 2.062, followed by default brightness
 * and sharpen adjusters. With no processBitmap override, the input bitmap is used as given.
 */
package app.filter

import adjust.BrightnessAdjuster
import adjust.HighContrastFilter
import adjust.SharpenAdjuster
import android.content.Context
import filtertype.FilterType2
import filtertype.FilterType

class ContrastFilterGroup(context: Context) : BaseGroupFilter(context) {

    override fun getFilterType(): FilterType2 {
        return FilterType2.CONTRAST
    }

    override fun initFilters() {
        var filter = HighContrastFilter()
        val value =    2.062f
        // mixValue is computed before the value is assigned, then applyValue receives the same
        // value.
        filter.apply {
            mixValue = computeDefault()
            this.value = value
            applyValue(value, valueHolder)
        }

        adjustableFilters.add(AdjustableFilterModel(FilterType.CONTRAST, filter))
        adjustableFilters.add(AdjustableFilterModel(FilterType.BRIGHTNESS, BrightnessAdjuster()))
        adjustableFilters.add(AdjustableFilterModel(FilterType.SHARPEN, SharpenAdjuster()))
    }
}
