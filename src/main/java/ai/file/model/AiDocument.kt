package ai.file.model

import android.content.Context
import app.ai.document.sortAiDocumentsByKey
import app.log.ErrorLogger
import org.json.JSONArray
import org.json.JSONObject
import pagesetup.AppConstants
import pagesetup.PageOrientation
import java.util.UUID

/**
 * Equality and hashing are overridden below, so the data class's generated versions, which would
 * compare every constructor field, are not used.
 */
data class AiDocument(
    var docId: Long = 0,
    var dirPath: String = "",
    var fileName: String = "",
    var displayName: String = "",
    var createTime: Long = 0,
    var lastEditTime: Long = 0,
    var pinnedTime: Long? = null,
    var pdfPageSizeType: AppConstants = AppConstants.A4,
    var pdfPageOrientationType: PageOrientation = PageOrientation.AUTO,
    var backupInt1: Int = 0,
    var backupInt2: Int = 0,
    var backupInt3: Int = 0,
    var backupLong1: Long = 0,
    var backupLong2: Long = 0,
    var backupLong3: Long = 0,
    var uploadTimestamp: Long = 0,
    var backupString1: String = "",
    var docUuid: String = "",
    var backupString3: String = "",
    var backupString4: String = "",
    var sharedTag: String = "",
    var otherJson: String = "",
    var aiFileList: ArrayList<AiFile> = ArrayList(),
    var fromCamera: Boolean = false,
) {
    /**
     * Alias that reads and writes docId directly, with no storage of its own.
     */
    var id: Long
        get() = docId
        set(value) { docId = value }

    /**
     * Generates a UUID only while docUuid is empty, so repeated calls keep the first value.
     */
    fun ensureDocUuid() {
        if (docUuid.isEmpty()) {
            docUuid = UUID.randomUUID().toString()
        }
    }

    fun getFullPath(context: Context): String {
        // With dirPath "docs" and fileName "a.pdf" this yields "<filesDir>/docs/a.pdf".
        return "${context.filesDir}/${dirPath}/${fileName}"
    }

    fun getResolvedAiFiles(): ArrayList<AiFile> {
        // The sorted result is wrapped in a new ArrayList, so adding or removing entries on the
        // returned list does not change aiFileList itself.
        return ArrayList(aiFileList.sortAiDocumentsByKey())
    }

    fun getFirstFilePath(context: Context): String? {
        // Returns null when the document has no files.
        return getResolvedAiFiles().firstOrNull()?.getFilePath(context)
    }

    // Two documents are the same when they point to the same stored location
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the same runtime class, so an instance of a subclass never equals a plain
        // AiDocument.
        if (javaClass != other?.javaClass) return false
        other as AiDocument
        return dirPath == other.dirPath && fileName == other.fileName
    }

    /**
     * Hashes the same two fields that equals compares, so documents that are equal also share a
     * hash; docId and the other fields play no part.
     */
    override fun hashCode(): Int {
        return dirPath.hashCode() * 31 + fileName.hashCode()
    }

    fun getRelativePath(): String {
        return "$dirPath/$fileName"
    }

    /**
     * The getter is renamed on the JVM because its default name, getRelativePath, would clash with
     * the function above.
     */
    @get:JvmName("relativePathValue")
    val relativePath: String get() = getRelativePath()

    @get:JvmName("resolvedAiFilesValue")
    val resolvedAiFiles: ArrayList<AiFile> get() = getResolvedAiFiles()

    /** The document as JSON, in the form JsonParser.fromJson reads. */
    val json: String
        get() {
            // Only the fields written here survive a round trip through fromJson; docId, docUuid,
            // sharedTag and the backup fields are left out.
            val jsonObject = JSONObject()
            jsonObject.put("js_dp", dirPath)
            jsonObject.put("js_fn", fileName)
            jsonObject.put("js_dn", displayName)
            jsonObject.put("jl_ct", createTime)
            jsonObject.put("jl_let", lastEditTime)
            // The key is omitted when pinnedTime is null, which is why fromJson checks for it with
            // has.
            pinnedTime?.let { jsonObject.put("jl_pt", it) }
            jsonObject.put("from_camera_temp", fromCamera)
            val fileArray = JSONArray()
            // Each file's JSON string is parsed back into an object, so files nest as objects
            // rather than as quoted strings.
            aiFileList.forEach { fileArray.put(JSONObject(it.json)) }
            jsonObject.put("ja_afl", fileArray)
            // Enums are stored by name, and fromJson restores them with valueOf, so renaming a
            // constant breaks reading older JSON.
            jsonObject.put("js_ppst", pdfPageSizeType.name)
            jsonObject.put("js_ppot", pdfPageOrientationType.name)
            return jsonObject.toString()
        }

    fun isShared(): Boolean {
        // Any sharedTag other than exactly "1" counts as not shared.
        return sharedTag == "1"
    }

    object JsonParser {
        // Parsing stops at the first failure; fields read so far are kept
        fun fromJson(json: JSONObject): AiDocument {
            val document = AiDocument()
            try {
                // getString and getLong throw on a missing key, which jumps to the catch and skips
                // every later field.
                document.dirPath = json.getString("js_dp")
                document.fileName = json.getString("js_fn")
                document.displayName = json.getString("js_dn")
                document.createTime = json.getLong("jl_ct")
                document.lastEditTime = json.getLong("jl_let")
                if (json.has("jl_pt")) {
                    document.pinnedTime = json.getLong("jl_pt")
                }
                if (json.has("from_camera_temp")) {
                    document.fromCamera = json.getBoolean("from_camera_temp")
                }

                // If the array is absent, aiFileList keeps its default empty list.
                json.optJSONArray("ja_afl")?.let { fileArray ->
                    val items = ArrayList<AiFile>(fileArray.length())
                    for (i in 0 until fileArray.length()) {
                        items.add(AiFile.JsonParser.fromJson(fileArray.getJSONObject(i)))
                    }
                    document.aiFileList = items
                }

                // An unknown name makes valueOf throw; the size type then stays A4 and the
                // orientation stays AUTO.
                document.pdfPageSizeType = AppConstants.valueOf(json.getString("js_ppst"))
                document.pdfPageOrientationType = PageOrientation.valueOf(json.getString("js_ppot"))
            } catch (error: Throwable) {
                // Any Throwable is logged and swallowed, so callers always receive a document and
                // cannot tell whether parsing failed.
                ErrorLogger.logError("adjp", error)
            }
            return document
        }
    }
}
