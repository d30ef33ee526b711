package app.filter

import adjust.BrightnessAdjuster
import adjust.ContrastAdjuster
import adjust.SharpenAdjuster
import android.content.Context
import filtertype.FilterGroupType
import filtertype.FilterType

/**
 * There is no processBitmap override, so only contrast, brightness and sharpen act on the bitmap
 * as given.
 */
class RawFilterGroup(context: Context) : BaseGroupMivoRa(context) {
    override fun getFilterType(): FilterGroupType {
        return FilterGroupType.RAW
    }

    override fun initFilters() {
        adjustableFilters.add(AdjustableMivoRaModel(FilterType.CONTRAST, ContrastAdjuster()))
        adjustableFilters.add(AdjustableMivoRaModel(FilterType.BRIGHTNESS, BrightnessAdjuster()))
        adjustableFilters.add(AdjustableMivoRaModel(FilterType.SHARPEN, SharpenAdjuster()))
    }
}
