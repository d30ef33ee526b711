/*
 * Reuses SuperAutoFilter's final processBitmap unchanged and reports SUPER_AI as its type;
 * initFilters registers the same contrast, brightness and sharpen adjustables as the parent.
 */
package imagefilter

import android.content.Context
import filtertype.FilterType
import filtertype.FilterType2
import adjust.BrightnessAdjuster
import adjust.ContrastAdjuster
import adjust.SharpenAdjuster

class SuperMivoRa(context: Context) : SuperAutoFilter(context) {

    override fun getFilterType(): FilterType2 = FilterType2.SUPER_AI
    override fun initFilters() {
        adjustableFilters.add(AdjustableFilterModel(FilterType.CONTRAST, ContrastAdjuster()))
        adjustableFilters.add(AdjustableFilterModel(FilterType.BRIGHTNESS, BrightnessAdjuster()))
        adjustableFilters.add(AdjustableFilterModel(FilterType.SHARPEN, SharpenAdjuster()))
    }


}
