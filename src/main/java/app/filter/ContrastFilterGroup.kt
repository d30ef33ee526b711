package app.filter

import adjust.BrightnessAdjuster
import adjust.HighContrastFilter
import adjust.SharpenAdjuster
import android.content.Context
import filtertype.FilterGroupType
import filtertype.FilterType

class ContrastFilterGroup(context: Context) : BaseGroupMivoRa(context) {

    override fun getFilterType(): FilterGroupType {
        return FilterGroupType.CONTRAST
    }

    /**
     * mixValue comes from computeDefault() before value is set to 2.062. There is no processBitmap
     * override, so the input bitmap is used as given.
     */
    override fun initFilters() {
        var filter = HighContrastFilter()
        val value =    2.062f
        filter.apply {
            mixValue = computeDefault()
            this.value = value
            applyValue(value, valueHolder)
        }

        adjustableFilters.add(AdjustableMivoRaModel(FilterType.CONTRAST, filter))
        adjustableFilters.add(AdjustableMivoRaModel(FilterType.BRIGHTNESS, BrightnessAdjuster()))
        adjustableFilters.add(AdjustableMivoRaModel(FilterType.SHARPEN, SharpenAdjuster()))
    }
}
