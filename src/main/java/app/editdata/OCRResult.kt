/*
 * Holds OCR text and its language codes, both for the detected result and for manual edits, and
 * converts them to and from a JSON string. Each field maps to one JSON key and is written only
 * when non-null, so a round trip keeps null fields null. fromJson returns null for an empty
 * string, and on a parse failure it returns the partly filled result instead of throwing.
 */
package app.editdata

import app.log.ErrorLogger
import org.json.JSONArray
import org.json.JSONObject

data class OcrResult(
    var detectText: String? = null,
    var detectLanCodeList: ArrayList<String>? = null,
    var manualText: String? = null,
    var manualLanCodeList: ArrayList<String>? = null
) {
    /**
     * Sets only the two texts, leaving both language lists null.
     */
    constructor(detectText: String?, manualText: String?) : this(detectText, null, manualText, null)

    object OcrResultJson {

        fun fromJson(s: String): OcrResult? {
            // Only an empty string yields null. Malformed JSON still yields a non-null result from
            // the catch below.
            if (s.isEmpty()) return null

            val result = OcrResult()
            return try {
                val jsonObject = JSONObject(s)

                if (jsonObject.has("js_dt")) {
                    result.detectText = jsonObject.getString("js_dt")
                }

                if (jsonObject.has("ja_dlcl")) {
                    val arrayList = ArrayList<String>()
                    val jsonArray = jsonObject.getJSONArray("ja_dlcl")
                    for (i in 0 until jsonArray.length()) {
                        arrayList.add(jsonArray.getString(i))
                    }
                    result.detectLanCodeList = arrayList
                }

                if (jsonObject.has("js_mt")) {
                    result.manualText = jsonObject.getString("js_mt")
                }

                if (jsonObject.has("ja_mlcl")) {
                    val arrayList2 = ArrayList<String>()
                    val jsonArray2 = jsonObject.getJSONArray("ja_mlcl")
                    for (i in 0 until jsonArray2.length()) {
                        arrayList2.add(jsonArray2.getString(i))
                    }
                    result.manualLanCodeList = arrayList2
                }

                result
            } catch (e: Exception) {
                // Fields read before the failure are kept. For example, if js_dt parses but
                // ja_dlcl is not an array, detectText is set and the other three fields stay null.
                ErrorLogger.logError("orfj", e)
                val result2 = result
                result2
            }
        }

        fun toJson(s: OcrResult?): String {
            // A null result serializes to an empty string, which fromJson maps back to null.
            if (s == null) return ""
            val jsonObject = JSONObject()
            if (s.detectText != null) jsonObject.put("js_dt", s.detectText)
            if (s.detectLanCodeList != null) {
                val jsonArray = JSONArray()
                for (s2 in s.detectLanCodeList!!) {
                    jsonArray.put(s2)
                }
                jsonObject.put("ja_dlcl", jsonArray)
            }
            if (s.manualText != null) jsonObject.put("js_mt", s.manualText)
            // Keys are written in the same order fromJson reads them, with absent lists omitted
            // rather than written as empty arrays.
            if (s.manualLanCodeList != null) {
                val jsonArray2 = JSONArray()
                for (s3 in s.manualLanCodeList!!) {
                    jsonArray2.put(s3)
                }
                jsonObject.put("ja_mlcl", jsonArray2)
            }
            return jsonObject.toString()
        }
    }
}
