package app.filter

import adjust.AdjustableAiFilter
import adjust.FilterValue
import android.content.Context
import android.graphics.Bitmap
import filtertype.FilterGroupType
import filtertype.FilterType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import log.logError
import kotlin.math.abs

abstract class BaseGroupMivoRa(val context: Context) {
    companion object {
        /**
         * Shared by every group instance, so render() calls across all groups run one at a time.
         */
        val lock = Any()
    }

    val adjustableFilters = ArrayList<AdjustableMivoRaModel>(3)
    var bitmap: Bitmap? = null
    /**
     * Null when construction throws; render() then returns the prepared bitmap unfiltered.
     */
    val renderer: nd.a_2? = try {
        nd.a_2(context)
    } catch (e: Exception) {
        null
    }

    /**
     * initFilters() runs from the base constructor, after renderer but before subclass property
     * initializers. A subclass field with an initializer would overwrite whatever initFilters()
     * assigned.
     */
    init {
        initFilters()
    }

    abstract fun initFilters()
    abstract fun getFilterType(): FilterGroupType

    fun setFilterValue(type: FilterType, value: Float) {
        // Matches the type by identity. An unknown type is silently ignored.
        val filterModel = adjustableFilters.find { it.type === type }
        filterModel?.adjustableMivoRa?.value = value
    }

    /**
     * Copies values only for types present in both lists; other types keep their current value.
     */
    fun applyValuesFrom(adjustableFilterList: ArrayList<AdjustableMivoRaModel>) {
        for (adjustableFilterFrom in adjustableFilterList) {
            adjustableFilters.find { it.type == adjustableFilterFrom.type }
                ?.adjustableMivoRa?.value =
                adjustableFilterFrom.adjustableMivoRa.value
        }
    }

    /**
     * A value counts as changed only above 0.0001, so 0.5 against 0.50005 is unchanged. Types
     * found in just one list are ignored.
     */
    fun hasChanges(adjustableFilterList: ArrayList<AdjustableMivoRaModel>): Boolean {
        for (adjustableFilterFrom in adjustableFilterList) {
            for (adjustableFilterTo in adjustableFilters) {
                if (adjustableFilterTo.type == adjustableFilterFrom.type) {
                    val fromVal = adjustableFilterFrom.adjustableMivoRa.value
                    val toVal = adjustableFilterTo.adjustableMivoRa.value
                    val subtraction = abs(toVal - fromVal)
                    if (subtraction > 0.0001) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Each value goes into a new FilterValue, so later edits to this group leave the copy
     * untouched.
     */
    fun cloneFilters(): ArrayList<AdjustableMivoRaModel> {
        val arrayList = ArrayList<AdjustableMivoRaModel>()
        for (adjustableFilterTo in adjustableFilters) {
            val instance = FilterValue()
            instance.value = adjustableFilterTo.adjustableMivoRa.value

            arrayList.add(
                AdjustableMivoRaModel(
                adjustableFilterTo.type,
                    instance
                ))
        }
        return arrayList
    }

    /**
     * If processBitmap throws, the error is logged and the previous bitmap stays in place.
     */
    suspend fun setBitmap(bitmap: Bitmap) {
        withContext(Dispatchers.Default) {
            try {
                this@BaseGroupMivoRa.bitmap = processBitmap(context, bitmap)
            } catch (e: Throwable) {
                logError("bgasb", e)
            }
        }
    }

    open fun processBitmap(context: Context, bitmap: Bitmap): Bitmap? {
        return bitmap
    }

    /**
     * Rebuilds the chain from current values in list order on every call. Returns null when no
     * bitmap is set or anything throws, including a filter that is not an od.b_2.
     */
    open fun render(): Bitmap? {
        synchronized(lock) {
            try {
                val sourceBitmap = bitmap
                val currentFilters = ArrayList<od.b_2>()
                if (sourceBitmap != null) {
                    adjustableFilters.forEach {
                        currentFilters.add(it.adjustableMivoRa as od.b_2)
                    }
                    val filtersChain = od.c_2(currentFilters)
                    renderer?.b(filtersChain)
                    return renderer?.a(sourceBitmap) ?: sourceBitmap
                }
            } catch (e: Throwable) {
                logError("bgafgfb", e)
            }
        }
        return null
    }

    data class AdjustableMivoRaModel(var type: FilterType, var adjustableMivoRa: AdjustableAiFilter)
}
