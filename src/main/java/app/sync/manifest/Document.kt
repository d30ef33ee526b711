/*
 * Converts a document manifest to a JSON string and back. Document.toJson writes the root fields,
 * then one object per page, with each page's origin and result blobs taken from Blob.toJson.
 * DocumentParser.fromJson accepts only a "type" of "doc". It reads most fields with get*
 * accessors, so any missing key throws JSONException. The uuid and the two blob fields fall back
 * to older keys when the current ones are absent. Output from toJson always carries "type": "doc",
 * so a document it writes passes the parser's type check.
 */
package app.sync.manifest

import org.json.JSONArray
import org.json.JSONObject

/**
 * Manifest data classes for the remote sync format.
 * Parsers also accept the older field names (docUuid, fileUuid, originFileId, resultFileId).
 * Serializers always write the current format.
 */

data class Document(
    val uuid: String,
    val displayName: String,
    val createTime: Long,
    val lastEditTime: Long,
    val pinnedTime: Long,
    val pdfPageSizeType: String,
    val pdfPageOrientationType: String,
    val sharedTag: String,
    val pages: List<RemotePage>,
    val otherJson: String
) {
    /**
     * Pages are written in list order, so a round trip through DocumentParser keeps the same page
     * sequence.
     */
    fun toJson(): String {
        val json = JSONObject()
        // version is always written as 1, and fromJson never reads it back.
        json.put("version", 1)
        json.put("type", "doc")
        json.put("uuid", uuid)
        json.put("displayName", displayName)
        json.put("createTime", createTime)
        json.put("lastEditTime", lastEditTime)
        json.put("pinnedTime", pinnedTime)
        json.put("pdfPageSizeType", pdfPageSizeType)
        json.put("pdfPageOrientationType", pdfPageOrientationType)
        json.put("sharedTag", sharedTag)

        var pagesArray = JSONArray()
        for (page in pages) {
            val pageJson = JSONObject()
            pageJson.put("uuid", page.uuid)
            pageJson.put("fileName", page.fileName)
            pageJson.put("displayName", page.displayName)
            pageJson.put("pageOrder", page.pageOrder)
            pageJson.put("createTime", page.createTime)
            pageJson.put("lastEditTime", page.lastEditTime)
            pageJson.put("note", page.note)
            pageJson.put("aiFileType", page.aiFileType)
            pageJson.put("cropDataJson", page.cropDataJson)
            pageJson.put("filterDataJson", page.filterDataJson)
            pageJson.put("ocrResultJson", page.ocrResultJson)

            // Origin
            pageJson.put("origin", page.origin?.toJson())

            // Result
            pageJson.put("result", page.result?.toJson())

            pageJson.put("experienceTag", page.experienceTag)
            pageJson.put("otherJson", page.otherJson)
            pagesArray.put(pageJson)
        }
        json.put("pages", pagesArray)
        json.put("otherJson", otherJson)

        return json.toString()
    }

    object DocumentParser {
        fun fromJson(json: String): Document {
            val root = JSONObject(json)
            val type = root.optString("type")
            // A missing type reads as an empty string through optString, so it fails this check
            // like any other mismatch and throws IllegalArgumentException.
            if (type != "doc") {
                throw IllegalArgumentException("Not a doc manifest")
            }

            // An absent or empty uuid falls back to the older docUuid key. If that key is also
            // absent, getString throws JSONException.
            val uuid = root.optString("uuid").takeIf { it.isNotEmpty() }
                ?: root.getString("docUuid")
            // These root fields use get* accessors, so a single missing key aborts the whole parse
            // instead of taking a default value.
            val displayName = root.getString("displayName")
            val createTime = root.getLong("createTime")
            val lastEditTime = root.getLong("lastEditTime")
            val pinnedTime = root.getLong("pinnedTime")
            val pdfPageSizeType = root.getString("pdfPageSizeType")
            val pdfPageOrientationType = root.getString("pdfPageOrientationType")
            val sharedTag = root.getString("sharedTag")

            val pagesArray = root.getJSONArray("pages")
            // The list is presized to the array length because every entry becomes exactly one
            // page.
            val pages = ArrayList<RemotePage>(pagesArray.length())

            // Pages keep their array order here. pageOrder is stored as a plain value and is never
            // used to re-sort the list.
            for (i in 0 until pagesArray.length()) {
                val p = pagesArray.getJSONObject(i)
                // Same fallback as the document uuid, using the older fileUuid key.
                val pageUuid = p.optString("uuid").takeIf { it.isNotEmpty() }
                    ?: p.getString("fileUuid")
                val fileName = p.getString("fileName")
                val displayName = p.getString("displayName")
                val pageOrder = p.getInt("pageOrder")
                val createTime = p.getLong("createTime")
                val lastEditTime = p.getLong("lastEditTime")
                val note = p.getString("note")
                val aiFileType = p.getString("aiFileType")
                val cropDataJson = p.getString("cropDataJson")
                val filterDataJson = p.getString("filterDataJson")
                val ocrResultJson = p.getString("ocrResultJson")

                // When toJson was given a null origin, org.json's put drops the key. optJSONObject
                // then returns null here, the older-key fallback finds nothing, and origin stays
                // null.
                val originJson = p.optJSONObject("origin")
                val origin = if (originJson != null) {
                    // In the nested form, missing fields take defaults instead of throwing: fileId
                    // and md5sum become "" and sizeBytes becomes 0.
                    Blob(originJson.optString("fileId"), originJson.optString("md5sum"), originJson.optLong("sizeBytes"))
                } else {
                    // The older form keeps only an id. For example, originFileId "f1" becomes
                    // Blob("f1", "", 0L), while an empty or absent id gives a null origin.
                    p.optString("originFileId").takeIf { it.isNotEmpty() }?.let { Blob(it, "", 0L) }
                }

                val resultJson = p.optJSONObject("result")
                val result = if (resultJson != null) {
                    Blob(resultJson.optString("fileId"), resultJson.optString("md5sum"), resultJson.optLong("sizeBytes"))
                } else {
                    // Same fallback as origin, using the older resultFileId key.
                    p.optString("resultFileId").takeIf { it.isNotEmpty() }?.let { Blob(it, "", 0L) }
                }

                val experienceTag = p.getString("experienceTag")
                val otherJson = p.getString("otherJson")

                pages.add(
                    RemotePage(
                        uuid = pageUuid,
                        fileName = fileName,
                        displayName = displayName,
                        pageOrder = pageOrder,
                        createTime = createTime,
                        lastEditTime = lastEditTime,
                        note = note,
                        aiFileType = aiFileType,
                        cropDataJson = cropDataJson,
                        filterDataJson = filterDataJson,
                        ocrResultJson = ocrResultJson,
                        origin = origin,
                        result = result,
                        experienceTag = experienceTag,
                        otherJson = otherJson
                    )
                )
            }

            val otherJson = root.getString("otherJson")
            return Document(
                uuid = uuid,
                displayName = displayName,
                createTime = createTime,
                lastEditTime = lastEditTime,
                pinnedTime = pinnedTime,
                pdfPageSizeType = pdfPageSizeType,
                pdfPageOrientationType = pdfPageOrientationType,
                sharedTag = sharedTag,
                pages = pages,
                otherJson = otherJson
            )
        }
    }
}
