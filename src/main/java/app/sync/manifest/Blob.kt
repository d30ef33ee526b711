package app.sync.manifest

import org.json.JSONObject

/**
 * Reference to a stored file, used for a page's origin and result.
 */
data class Blob(
    val fileId: String,
    val md5sum: String,
    val sizeBytes: Long
) {
    /**
     * Key names match what DocumentParser reads back from a page's origin and result.
     */
    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("fileId", fileId)
            put("md5sum", md5sum)
            put("sizeBytes", sizeBytes)
        }
    }
}
