/*
 * Runs a bitmap through a group of adjustable filters keyed by FilterType. Subclasses fill
 * adjustableFilters in initFilters and may pre-transform the input in processBitmap. setBitmap
 * stores that result, and render chains the filters in list order through the shared renderer.
 * cloneFilters, hasChanges and applyValuesFrom let callers snapshot, compare and restore values.
 */
package app.filter

import adjust.AdjustableAiFilter
import adjust.FilterValue
import android.content.Context
import android.graphics.Bitmap
import filtertype.FilterType2
import filtertype.FilterType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.ErrorLogger.logError
import kotlin.math.abs

abstract class BaseGroupFilter(val context: Context) {
    companion object {
        /**
         * Shared by every instance of every subclass, so renders of all groups run one at a time.
         */
        val lock = Any()
    }

    val adjustableFilters = ArrayList<AdjustableFilterModel>(3)
    var bitmap: Bitmap? = null
    /**
     * If construction throws, renderer stays null and render returns the stored bitmap unfiltered.
     */
    val renderer: nd.a_2? = try {
        nd.a_2(context)
    } catch (e: Exception) {
        null
    }

    /**
     * Initializers run in declaration order. initFilters sees adjustableFilters already created,
     * but it runs before processBitmap below and before any subclass property initializer.
     */
    init {
        initFilters()
    }

    abstract fun initFilters()
    abstract fun getFilterType(): FilterType2

    val filterType: FilterType2
        /**
         * Renamed for the JVM because the property getter would clash with getFilterType().
         */
        @JvmName("filterTypeValue") get() = getFilterType()

    var processBitmap: Bitmap? = null

    fun setFilterValue(type: FilterType, value: Float) {
        // Matches by reference; an absent type is silently ignored.
        val filterModel = adjustableFilters.find { it.type === type }
        filterModel?.adjustableFilter?.value = value
    }

    fun applyValuesFrom(adjustableFilterList: ArrayList<AdjustableFilterModel>) {
        for (adjustableFilterFrom in adjustableFilterList) {
            adjustableFilters.find { it.type == adjustableFilterFrom.type }
                ?.adjustableFilter?.value =
                adjustableFilterFrom.adjustableFilter.value
        }
    }

    /**
     * Returns true once any shared type differs by more than 0.0001; for example, 0.5 against
     * 0.50005 counts as unchanged. Types present in only one list are ignored, and an empty list
     * gives false.
     */
    fun hasChanges(adjustableFilterList: ArrayList<AdjustableFilterModel>): Boolean {
        for (adjustableFilterFrom in adjustableFilterList) {
            for (adjustableFilterTo in adjustableFilters) {
                if (adjustableFilterTo.type == adjustableFilterFrom.type) {
                    val fromVal = adjustableFilterFrom.adjustableFilter.value
                    val toVal = adjustableFilterTo.adjustableFilter.value
                    val subtraction = abs(toVal - fromVal)
                    if (subtraction > 0.0001) {
                        return true
                    }
                }
            }
        }
        return false
    }

    fun cloneFilters(): ArrayList<AdjustableFilterModel> {
        val arrayList = ArrayList<AdjustableFilterModel>()
        for (adjustableFilterTo in adjustableFilters) {
            // Only the value is copied into a fresh FilterValue, so later edits to this group
            // leave the clone as it was.
            val instance = FilterValue()
            instance.value = adjustableFilterTo.adjustableFilter.value

            arrayList.add(
                AdjustableFilterModel(
                adjustableFilterTo.type,
                    instance
                ))
        }
        return arrayList
    }

    suspend fun setBitmap(bitmap: Bitmap) {
        withContext(Dispatchers.Default) {
            try {
                // Any failure is logged and swallowed, leaving the previous bitmap in place.
                this@BaseGroupFilter.bitmap = processBitmap(context, bitmap)
            } catch (e: Throwable) {
                logError("bgasb", e)
            }
        }
    }

    open fun processBitmap(context: Context, bitmap: Bitmap): Bitmap? {
        return bitmap
    }

    open fun render(): Bitmap? {
        synchronized(lock) {
            try {
                val sourceBitmap = bitmap
                val currentFilters = ArrayList<od.b_2>()
                if (sourceBitmap != null) {
                    adjustableFilters.forEach {
                        // The cast throws if a filter is not od.b_2; the catch then logs, and
                        // render returns null.
                        currentFilters.add(it.adjustableFilter as od.b_2)
                    }
                    val filtersChain = od.c_2(currentFilters)
                    renderer?.b(filtersChain)
                    // Falls back to the unfiltered source when renderer is null or renderer.a
                    // returns null. Null comes back only when no bitmap is set or something
                    // throws.
                    return renderer?.a(sourceBitmap) ?: sourceBitmap
                }
            } catch (e: Throwable) {
                logError("bgafgfb", e)
            }
        }
        return null
    }

    fun getOutputBitmap(): Bitmap? = render()

    data class AdjustableFilterModel(var type: FilterType, var adjustableFilter: AdjustableAiFilter)
}
