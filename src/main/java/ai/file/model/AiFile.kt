/*
 * A page record that ties a relative location under the app's files directory to its edit state:
 * crop, filter and OCR data, ordering, timestamps and an in-progress image path. The path methods
 * build absolute image paths from that location, and the `has*` checks test those files on disk,
 * which `getDisplayPath` uses to pick which image to show. The `json` property and
 * `JsonParser.fromJson` round-trip only a subset of the fields. Equality and hashing depend only
 * on `dirPath` and `fileName`. `deepCopy` clones the nested edit objects, while `copy` shares them
 * with the source.
 */
package ai.file.model

import android.content.Context
import app.editdata.CropData
import app.editdata.FilterData
import app.editdata.OcrResult
import app.log.ErrorLogger
import document.FileKind
import java.io.File
import java.util.ArrayList
import java.util.UUID
import org.json.JSONObject

/**
 * Many fields are plain vars with defaults, so an instance built with no arguments is an empty
 * page that callers or the parser fill in afterwards.
 */
class AiFile(
    var fileId: Long = 0L,
    var dirPath: String = "",  //这两个字段拼起来就是文件的相对路径。
    var fileName: String = "",
    var displayName: String = "",
    var createTime: Long = 0L,
    var lastEditTime: Long = 0L,
    var pageOrder: Int = Int.MAX_VALUE,  //每次copy的时候保留。
    var note: String = "",
    var cropData: CropData? = null,
    var filterData: FilterData? = null,
    var ocrResult: OcrResult? = null,
    var aiFileType: FileKind = FileKind.DOC,
    var processingPicPath: String? = null,    //注意这个路径是绝对路径。使用这个变量的地方需要注意非空判断。
    var processingRotateDegree: Int? = null,
    var backupInt1: Int = 0,
    var backupInt2: Int = 0,
    var backupInt3: Int = 0,
    var backupLong1: Long = 0L,
    var backupLong2: Long = 0L,
    var backupLong3: Long = 0L,
    var uploadTimestamp: Long = 0L,
    var fileUuid: String = "",  // 客户端生成的UUID
    var backupResultFileIdStr: String = "",
    var backupOriginFileIdStr: String = "",
    var experienceTag: String = "",
    var otherJson: String = ""
) {
    object JsonParser{
        /**
         * Keys are read in order and any throw stops the rest, so fields read before the failure
         * keep their parsed values and later ones stay at defaults. `fileId`, `aiFileType`,
         * `fileUuid` and the backup fields are never read, so they always come back as defaults.
         */
        fun fromJson(json: JSONObject) : AiFile {
            val file = AiFile()
            try {
                file.dirPath = json.getString("js_dp")
                file.fileName = json.getString("js_fn")
                file.displayName = json.getString("js_dn")
                file.createTime = json.getLong("jl_ct")
                file.lastEditTime = json.getLong("jl_let")
                file.pageOrder = json.getInt("ji_po")
                file.note = json.getString("js_n")
                // This key is optional because `json` writes it only when `processingPicPath` is
                // non-null; the field then stays null.
                if (json.has("js_pop")) {
                    file.processingPicPath = json.getString("js_pop")
                }
                // If `CropData` parsing throws, `filterData` and `ocrResult` are never parsed and
                // remain null.
                file.cropData = CropData.CropDataUtils.parse(json.getString("jo_cd"))
                file.filterData = FilterData.FilterDataUtils.parse(json.getString("jo_fd"))
                file.ocrResult = OcrResult.OcrResultJson.fromJson(json.getString("jo_or"))
            }
            catch (e: Throwable) {
                // Catching `Throwable` means no parse failure reaches the caller, who cannot tell
                // a partial result from a complete one.
                ErrorLogger.logError("afjp", e)
            }
            return file
        }
    }

    /**
     * Read-only alias whose type is inferred as `Long` from `fileId`.
     */
    val id
        get() = fileId

    /** The page as JSON, in the form JsonParser.fromJson reads. */
    val json: String
        get() {
            val jsonObject = JSONObject()
            jsonObject.put("js_dp", dirPath)
            jsonObject.put("js_fn", fileName)
            jsonObject.put("js_dn", displayName)
            jsonObject.put("jl_ct", createTime)
            jsonObject.put("jl_let", lastEditTime)
            jsonObject.put("ji_po", pageOrder)
            jsonObject.put("js_n", note)
            // Omitting the key when null keeps the output readable by `fromJson`, which checks
            // `has("js_pop")`.
            processingPicPath?.let { jsonObject.put("js_pop", it) }
            jsonObject.put("jo_cd", CropData.CropDataUtils.toJson(cropData))
            jsonObject.put("jo_fd", FilterData.FilterDataUtils.toJson(filterData))
            jsonObject.put("jo_or", OcrResult.OcrResultJson.toJson(ocrResult))
            return jsonObject.toString()
        }

    /**
     * The result serves as a directory that every image path below extends. For example,
     * `filesDir` "/f", `dirPath` "d" and `fileName` "p" give "/f/d/p", so the raw image is
     * "/f/d/p/raw.jpg". An empty `dirPath` yields "/f//p".
     */
    fun getFilePath(context: Context) = "${context.filesDir}/$dirPath/$fileName"
    /**
     * Unlike the other images, the auto-filter image sits one level deeper, in an "auto_filter"
     * subdirectory of the page directory.
     */
    fun getAutoFilterImagePath(context: Context) = getAutoFilterDir(context) + "/auto_filter.jpg"
    fun getAutoFilterDir(context: Context) = "${getFilePath(context)}/auto_filter"
    fun getCropImagePath(context: Context) = getFilePath(context) + "/crop.jpg"
    fun getFilterImagePath(context: Context) = getFilePath(context) + "/filter.jpg"
    fun getRawImagePath(context: Context) = getFilePath(context) + "/raw.jpg"
    fun getSignImagePath(context: Context) = getFilePath(context) + "/sign.jpg"

    /**
     * `File.length()` returns 0 for a missing file, and a zero-byte file is treated as absent too,
     * so only a non-empty file counts.
     */
    fun hasAutoFilterImage(context: Context): Boolean {
        val autoFilterImage = File(getAutoFilterImagePath(context))
        return autoFilterImage.exists() && autoFilterImage.length() > 0
    }

    /**
     * Only checks that the path is set, not that the file exists; the context is not used.
     */
    fun hasProcessingPic(context: Context): Boolean {
        return processingPicPath != null
    }

    fun hasCropImage(context: Context): Boolean {
        val cropImage = File(getCropImagePath(context))
        return cropImage.exists() && cropImage.length() > 0
    }

    fun hasFilterImage(context: Context): Boolean {
        val mFilter = File(getFilterImagePath(context))
        return mFilter.exists() && mFilter.length() > 0
    }

    fun hasRawImage(context: Context): Boolean {
        val mRaw = File(getRawImagePath(context))
        return mRaw.exists() && mRaw.length() > 0
    }

    fun hasSignImage(context: Context): Boolean {
        val mSign = File(getSignImagePath(context))
        return mSign.exists() && mSign.length() > 0
    }

    /**
     * Precedence runs sign, then filter, then crop, then raw, then `processingPicPath`, then an
     * empty string. Example: with only crop.jpg and raw.jpg present and non-empty, crop.jpg is
     * returned.
     */
    fun getDisplayPath(context: Context): String {
        if (hasSignImage(context)) {
            return getSignImagePath(context)
        }
        else if (hasFilterImage(context)) {
            return getFilterImagePath(context)
        }
        else if (hasCropImage(context)) {
            return getCropImagePath(context)
        }
        else if (hasRawImage(context)) {
            return getRawImagePath(context)
        }

        return processingPicPath ?: ""
    }

    /**
     * Matches `getFilePath` without the files-directory prefix.
     */
    fun getRelativePath() = "$dirPath/$fileName"

    /**
     * The JVM name avoids a clash between this property's getter and the `getRelativePath()`
     * method, which would otherwise share the same signature.
     */
    @get:JvmName("relativePathValue")
    val relativePath: String get() = getRelativePath()

    /**
     * Idempotent: an existing UUID is never replaced, so calling this repeatedly keeps one
     * identity.
     */
    fun generateUuidIfEmpty() {
        if (fileUuid.isEmpty()) {
            fileUuid = UUID.randomUUID().toString()
        }
    }

    /**
     * New lists are made for the crop points and language codes, and filter map entries are copied
     * into a fresh map, skipping null values. Only the fields passed in the constructor call below
     * are carried over. `uploadTimestamp`, `fileUuid`, the backup fields, `experienceTag` and
     * `otherJson` reset to their defaults.
     */
    fun deepCopy() : AiFile {
        val copyCropData = cropData?.let {
            val newCropData = CropData()
            if (it.autoCropPointList != null) {
                newCropData.autoCropPointList = ArrayList<Float>(it.autoCropPointList!!.size).apply { addAll(it.autoCropPointList!!) }
            }
            if (it.manualCropPointList != null) {
                newCropData.manualCropPointList = ArrayList<Float>(it.manualCropPointList!!.size).apply { addAll(it.manualCropPointList!!) }
            }
            newCropData
        }

        val copyFilterData = filterData?.let {
            val newFilterData = FilterData()
            newFilterData.groupFilterType = it.groupFilterType
            val filterParams = it.adjustableParaHashMap
            val keys = filterParams.keys
            // The map is new, but its keys and non-null values are the same objects as in the
            // source.
            for(key in keys) {
                val value = filterParams[key]
                if (value != null) {
                    newFilterData.adjustableParaHashMap[key] = value
                }
            }
            newFilterData
        }

        val copyOcrResult = ocrResult?.let {
            // The two text fields are passed through to the new `OcrResult`; the language lists
            // are copied separately below.
            val newOcrResult = OcrResult(it.detectText, it.manualText)
            if (it.detectLanCodeList != null) {
                newOcrResult.detectLanCodeList = ArrayList<String>(it.detectLanCodeList!!.size).apply { addAll(it.detectLanCodeList!!) }
            }
            if (it.manualLanCodeList != null) {
                newOcrResult.manualLanCodeList = ArrayList<String>(it.manualLanCodeList!!.size).apply { addAll(it.manualLanCodeList!!) }
            }
            newOcrResult
        }

        return AiFile(
            fileId = fileId, dirPath = dirPath, fileName = fileName, displayName = displayName, createTime = createTime,
            lastEditTime = lastEditTime, pageOrder = pageOrder, note = note, cropData = copyCropData, filterData = copyFilterData,
            ocrResult = copyOcrResult, aiFileType = aiFileType,
            processingPicPath = processingPicPath, processingRotateDegree = processingRotateDegree
        )

    }

    /**
     * Unlike `deepCopy`, the nested `cropData`, `filterData` and `ocrResult` are shared by
     * reference, so mutating them through the copy also changes the source. `fileId`, the
     * processing fields, the backup fields and `fileUuid` are always carried over and cannot be
     * overridden here.
     */
    fun copy(dirPath: String = this.dirPath, fileName: String = this.fileName, displayName: String = this.displayName,
             createTime: Long = this.createTime, lastEditTime: Long = this.lastEditTime,
             pageOrder: Int = this.pageOrder, note: String = this.note, cropData: CropData? = this.cropData,
             filterData: FilterData? = this.filterData, ocrResult: OcrResult? = this.ocrResult, aiFileType: FileKind = this.aiFileType,
             uploadTimestamp: Long = this.uploadTimestamp, experienceTag: String = this.experienceTag,
             otherJson: String = this.otherJson) : AiFile {
        return AiFile(
            fileId = fileId,
            dirPath = dirPath,
            fileName = fileName,
            displayName = displayName,
            createTime = createTime,
            lastEditTime = lastEditTime,
            pageOrder = pageOrder,
            note = note,
            cropData = cropData,
            filterData = filterData,
            ocrResult = ocrResult,
            aiFileType = aiFileType,
            processingPicPath   = processingPicPath,
            processingRotateDegree   = processingRotateDegree,
            backupInt1    = backupInt1,
            backupInt2    = backupInt2,
            backupInt3    = backupInt3,
            backupLong1    = backupLong1,
            backupLong2    = backupLong2,
            backupLong3    = backupLong3,
            uploadTimestamp     = uploadTimestamp,
            fileUuid      = fileUuid,
            backupResultFileIdStr     = backupResultFileIdStr,
            backupOriginFileIdStr     = backupOriginFileIdStr,
            experienceTag           = experienceTag,
            otherJson           = otherJson
        )
    }

    /**
     * This is consistent with `equals`: two pages at the same path are equal and hash the same,
     * even when their ids, edits or UUIDs differ.
     */
    override fun hashCode(): Int {
        var result = dirPath.hashCode()
        result = 31 * result + fileName.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing classes rather than using `is` means an instance of a subclass never equals an
        // `AiFile`.
        if (javaClass != other?.javaClass) return false

        other as AiFile

        if (dirPath != other.dirPath) return false
        if (fileName != other.fileName) return false

        return true
    }

    /**
     * Lists every field, so nested data appears through each object's own `toString`.
     */
    override fun toString(): String {
        return "AiFile(id=$fileId, dirPath=$dirPath, fileName=$fileName, displayName=$displayName, " +
                "createTime=$createTime, lastEditTime=$lastEditTime, pageOrder=$pageOrder, note=$note, " +
                "cropData=$cropData, filterData=$filterData, ocrResult=$ocrResult, " +
                "aiFileType=$aiFileType, processingPicPath=$processingPicPath, processingRotateDegree=$processingRotateDegree, " +
                "backupInt1=$backupInt1, backupInt2=$backupInt2, backupInt3=$backupInt3, " +
                "backupLong1=$backupLong1, backupLong2=$backupLong2, backupLong3=$backupLong3, " +
                "uploadTimestamp=$uploadTimestamp, fileUuid=$fileUuid, backupResultFileIdStr=$backupResultFileIdStr, backupOriginFileIdStr=$backupOriginFileIdStr, " +
                "experienceTag=$experienceTag, otherJson=$otherJson" +
                ")"
    }
}
