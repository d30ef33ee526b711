/*
 * Maps a FilterType2 value to a newly built filter group bound to the given context. The `when`
 * expression covers every enum value, so an enum value added without a branch fails to compile.
 * getFilter is a second entry point that returns exactly what create returns.
 */
package filtertype

import android.content.Context
import app.filter.BaseGroupFilter
import app.filter.BlendAlphaFilterGroup
import app.filter.ContrastFilterGroup
import app.filter.GrayscaleFilterGroup
import app.filter.RawFilterGroup
import app.filter.ReverseColorFilterGroup
import imagefilter.Custom2Filter
import imagefilter.CustomBw1Filter
import imagefilter.CustomBw2Filter
import imagefilter.RemoveShadowFilter
import imagefilter.SuperAutoFilter
import imagefilter.SuperDocsFilter
import imagefilter.SuperImage2Filter
import imagefilter.SuperImageFilter
import imagefilter.SuperMivoRa

/** Builds a fresh filter group for each of the 14 filter types. */
object FilterFactory {
    /**
     * Every call builds a new object and nothing is cached, so two calls with the same type give
     * two separate groups. A name that FilterType2.parse does not know arrives here as RAW and so
     * yields a RawFilterGroup.
     */
    fun create(type: FilterType2, context: Context): BaseGroupFilter = when (type) {
        FilterType2.RAW -> RawFilterGroup(context)
        FilterType2.SUPER_AUTO -> SuperAutoFilter(context)
        FilterType2.SUPER_AI -> SuperMivoRa(context)
        FilterType2.SUPER_DOCS -> SuperDocsFilter(context)
        FilterType2.REMOVE_SHADOW -> RemoveShadowFilter(context)
        FilterType2.SUPER_IMAGE -> SuperImageFilter(context)
        FilterType2.SUPER_IMAGE_2 -> SuperImage2Filter(context)
        FilterType2.CUSTOM2 -> Custom2Filter(context)
        FilterType2.CONTRAST -> ContrastFilterGroup(context)
        FilterType2.BLEND_ALPHA -> BlendAlphaFilterGroup(context)
        FilterType2.CUSTOM_BW1 -> CustomBw1Filter(context)
        FilterType2.CUSTOM_BW2 -> CustomBw2Filter(context)
        FilterType2.GRAYSCALE -> GrayscaleFilterGroup(context)
        FilterType2.REVERSE_COLOR -> ReverseColorFilterGroup(context)
    }

    /**
     * Same result as create: it only forwards both arguments.
     */
    fun getFilter(type: FilterType2, context: Context): BaseGroupFilter = create(type, context)
}
