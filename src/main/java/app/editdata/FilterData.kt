/*
 * Records which group filter an image uses and the value of each adjustable parameter, and moves
 * that record between JSON, AiFile and live BaseGroupFilter objects. toJson writes the group name
 * and a list of parameter objects sorted by parameter name. parse rebuilds typed values, while
 * parseRaw keeps the names as plain strings. buildFilter and applyTo push stored values into a
 * filter through setFilterValue, and from and toFilter read them out of one.
 */
package app.editdata

import ai.file.model.AiFile
import android.content.Context
import filtertype.FilterFactory
import filtertype.FilterType
import filtertype.FilterType2
import app.filter.BaseGroupFilter
import app.log.ErrorLogger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Each FilterType appears at most once in the map, so storing a parameter again replaces its
 * value.
 */
data class FilterData(
    var groupFilterType: FilterType2 = FilterType2.RAW,
    val adjustableParaHashMap: HashMap<FilterType, Float> = HashMap()
) {

    companion object FilterDataUtils {
        /** The stored form of a filter group: its type and its adjustment values. */
        fun from(filter: app.filter.BaseGroupFilter): FilterData {
            // If two adjustable filters share a type, only the later value is kept.
            val data = FilterData(filter.getFilterType())
            for (model in filter.adjustableFilters) {
                data.adjustableParaHashMap[model.type] = model.adjustableFilter.value
            }
            return data
        }

        fun toJson(filterData: FilterData?): String {
            filterData ?: return ""
            val jsonObject = JSONObject()
            jsonObject.put("js_ft", filterData.groupFilterType.name)
            val jsonArray = JSONArray()
            val params = filterData.adjustableParaHashMap.entries
            // Sorting by name makes equal data give the same string whatever order the HashMap
            // iterates in.
            params.sortedWith { entry1, entry2 ->
                compareValues(entry1.key.name, entry2.key.name)
            }.forEach {
                val paramsObject = JSONObject()
                paramsObject.put("js_apt", it.key.name)
                paramsObject.put("jd_apv", it.value)
                jsonArray.put(paramsObject)
            }
            jsonObject.put("ja_apl", jsonArray)
            return jsonObject.toString()
        }

        /**
         * Unlike parse, errors are thrown to the caller and parameter names are not checked
         * against FilterType. The LinkedHashMap keeps the stored order, and a repeated name keeps
         * its last value.
         */
        @Throws(JSONException::class)
        fun parseRaw(filterJson: String): Pair<String, LinkedHashMap<String, Float>> {
            val jobj = JSONObject(filterJson)
            val groupFilterName = jobj.getString("js_ft")
            val adjustableParams = LinkedHashMap<String, Float>()
            val ja = jobj.getJSONArray("ja_apl")
            for (i in 0 until ja.length()) {
                val paraJobj = ja.getJSONObject(i)
                val key = paraJobj.getString("js_apt")
                val value = paraJobj.getDouble("jd_apv").toFloat()
                adjustableParams[key] = value
            }
            return groupFilterName to adjustableParams
        }

        /**
         * An empty string gives null. On any error, including a name FilterType.valueOf does not
         * know, the error is logged and the partly filled FilterData is returned. That result
         * keeps the entries read before the failure, and keeps RAW if the group name was not read.
         */
        fun parse(filterJson: String): FilterData? {
            if (filterJson.isEmpty()) {
                return null
            }
            val filterData = FilterData()
            try {
                val jobj = JSONObject(filterJson)
                val groupFilterName = jobj.getString("js_ft")
                filterData.groupFilterType = FilterType2.parse(groupFilterName)
                val ja = jobj.getJSONArray("ja_apl")
                for (i in 0 until ja.length()) {
                    val paraJobj = ja.getJSONObject(i)
                    val key = paraJobj.getString("js_apt")
                    val value = paraJobj.getDouble("jd_apv").toFloat()
                    filterData.adjustableParaHashMap[FilterType.valueOf(key)] = value
                }
            } catch (e: Exception) {
                ErrorLogger.logError("cdjt", e)
            }
            return filterData
        }

        /**
         * Returns null when the file has no filter data or the factory gives no filter for its
         * type. Otherwise each stored value is set on the new filter.
         */
        fun buildFilter(file: AiFile, context: Context): BaseGroupFilter? {
            val filterType = file.filterData?.groupFilterType
            val groupFilter = if (filterType != null) FilterFactory.getFilter(filterType, context) else null
            val adjustableParams = file.filterData?.adjustableParaHashMap
            return if (groupFilter != null && adjustableParams != null) {
                adjustableParams.forEach { (type, value) ->
                    groupFilter.setFilterValue(type, value)
                }
                groupFilter
            } else {
                null
            }
        }

        /**
         * Reads each adjustable filter's currentValue, keyed by its type, into a new FilterData
         * for this filter's type.
         */
        fun BaseGroupFilter.toFilter(): FilterData {
            val filterData = FilterData(this.filterType)
            adjustableFilters.forEach {
                val type = it.type
                val value = it.adjustableFilter.currentValue()
                filterData.adjustableParaHashMap[type] = value
            }
            return filterData
        }

        /**
         * Only the parameter values are applied; the filter's group type is not changed.
         */
        fun FilterData.applyTo(context: Context, filter: BaseGroupFilter) {
            adjustableParaHashMap.forEach { (type, value) ->
                filter.setFilterValue(type, value)
            }
        }
    }
}
