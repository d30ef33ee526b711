/*
 * Saves a document capture in progress to a JSON file and loads it back later so the capture can
 * be resumed. Each backupIn…Page call copies the cache's current document and page context into a
 * BackupInfo. backupCacheAiDocument then writes it under filesDir, and backupRecord is set
 * afterwards. initData and refreshData parse the file at CacheFileHelper.getRestoreDir into
 * restoreRecord, which hasRestorePages, restoreOrFinish and restore then read. initData must run
 * first, or hasRestorePages returns false. removeRestore drops both records, deletes the file and
 * clears the cache.
 */
package restore2

import android.app.Activity
import android.content.Context
import app.ads2.BaseStatusBarActivity
import app.cachefile.CacheFileHelper
import app.editdata.CropData.CropDataUtils
import app.editdata.FilterData.FilterDataUtils
import app.editdata.OcrResult.OcrResultJson
import app.language.FileUtils
import app.language.ReadStringFromFileBlock
import app.language.WriteStringToFileBlock
import ai.file.model.AiDocument
import ai.file.model.AiFile
import document.AiDocumentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import java.io.File

/**
 * Held as one shared instance through getInstance, so every caller sees the same restoreRecord and
 * backupRecord.
 */
class CreateRestoreRepo {

    /**
     * The record parsed from disk; it stays null until initData finds the file, and removeRestore
     * resets it to null.
     */
    var restoreRecord: BackupInfo? = null
    /**
     * The last BackupInfo written by a backupIn…Page call; removeRestore clears it.
     */
    var backupRecord: BackupInfo? = null

    /**
     * Records step 1; the crop and filter variants below differ from it only in the step number, 2
     * and 3.
     */
    suspend fun backupInCameraPage(
        pageTime: Long?,
        addTime: Long?,
        category: AiDocumentType,
        context: Context
    ) {
        val backupInfo = BackupInfo()
        backupInfo.step = 1
        backupInfo.pageTime = pageTime
        backupInfo.addTime = addTime
        backupInfo.category = category
        val document = CacheFileHelper.getInstance(context).currentDocument
        // With no current document, the default empty AiDocument() is kept and written out.
        if (document != null) {
            backupInfo.document = document
        }

        backupCacheAiDocument(context, backupInfo)
        // Set only after the write returns, so a write that throws leaves the previous
        // backupRecord in place.
        backupRecord = backupInfo
    }

    suspend fun backupInCropPage(
        pageTime: Long?,
        addTime: Long?,
        category: AiDocumentType,
        context: Context
    ) {
        val backupInfo = BackupInfo()
        backupInfo.step = 2
        backupInfo.pageTime = pageTime
        backupInfo.addTime = addTime
        backupInfo.category = category
        val document = CacheFileHelper.getInstance(context).currentDocument
        if (document != null) {
            backupInfo.document = document
        }

        backupCacheAiDocument(context, backupInfo)
        backupRecord = backupInfo
    }

    suspend fun backupInFilterPage(
        pageTime: Long?,
        addTime: Long?,
        category: AiDocumentType,
        context: Context
    ) {
        val backupInfo = BackupInfo()
        backupInfo.step = 3
        backupInfo.pageTime = pageTime
        backupInfo.addTime = addTime
        backupInfo.category = category
        val document = CacheFileHelper.getInstance(context).currentDocument
        if (document != null) {
            backupInfo.document = document
        }

        backupCacheAiDocument(context, backupInfo)
        backupRecord = backupInfo
    }

    /**
     * Flattens backupInfo into short-keyed JSON that AccountDriveState.fromJson reads back, then
     * writes the text in one call on the IO dispatcher.
     */
    suspend fun backupCacheAiDocument(context: Context, backupInfo: BackupInfo) {
        withContext(Dispatchers.IO) {
            val ctx = context
            val ret = JSONObject()
            ret.put("ji_s", backupInfo.step)
            // Null times are left out rather than written as null, because fromJson only sets them
            // when the key is present.
            if (backupInfo.pageTime != null) {
                ret.put("jl_pafi", backupInfo.pageTime)
            }
            if (backupInfo.addTime != null) {
                ret.put("jl_anadi", backupInfo.addTime)
            }
            // The category is stored by enum name; on reading, a name no constant matches keeps
            // TYPE_CREATE_NEW.
            ret.put("js_cat", backupInfo.category.name)
            val document: AiDocument = backupInfo.document
            val doc = JSONObject()
            doc.put("js_dp", document.dirPath)
            doc.put("js_fn", document.fileName)
            doc.put("js_dn", document.displayName)
            doc.put("jl_ct", document.createTime)
            doc.put("jl_let", document.lastEditTime)
            val pinnedTime = document.pinnedTime
            if (pinnedTime != null) {
                doc.put("jl_pt", pinnedTime.toLong())
            }
            doc.put("js_ppst", document.pdfPageSizeType.name)
            doc.put("js_ppot", document.pdfPageOrientationType.name)
            doc.put("from_camera_temp", document.fromCamera)
            val afl = JSONArray()
            for (aiFile in document.aiFileList) {
                val file = JSONObject()
                file.put("js_dp", aiFile.dirPath)
                file.put("js_fn", aiFile.fileName)
                file.put("js_dn", aiFile.displayName)
                file.put("jl_ct", aiFile.createTime)
                file.put("jl_let", aiFile.lastEditTime)
                file.put("ji_po", aiFile.pageOrder)
                file.put("js_n", aiFile.note)
                val processingPicPath = aiFile.processingPicPath
                // A null or empty processing path is omitted, so a file without a processed
                // picture has no js_pop key.
                if (processingPicPath != null && processingPicPath.length > 0) {
                    file.put("js_pop", aiFile.processingPicPath)
                }
                // Crop, filter and OCR data are nested as JSON objects built by their own helpers,
                // one of each per file.
                val cropDataJo = CropDataUtils.toJson(aiFile.cropData)
                file.put("jo_cd", cropDataJo)
                val filterDataJo = FilterDataUtils.toJson(aiFile.filterData)
                file.put("jo_fd", filterDataJo)
                val ocrResultJo = OcrResultJson.toJson(aiFile.ocrResult)
                file.put("jo_or", ocrResultJo)
                afl.put(file)
            }
            doc.put("ja_afl", afl)
            ret.put("jo_ad", doc)
            val s: String = ret.toString()

            // The file is restore_file under filesDir/pdf_file/cache_f.
            val path = ctx.filesDir.toString() + "/pdf_file/cache_f"
            val dir = path + "/restore_file"
            val f = File(dir)
            withContext(Dispatchers.IO) {
                WriteStringToFileBlock(f, s)()
            }
        }
    }

    // 初始化恢复数据
    suspend fun initData(context: Context) {
        // Loads only once: while restoreRecord is non-null this does nothing, and refreshData
        // covers re-reading.
        if (restoreRecord == null) {
            if (File(CacheFileHelper.getRestoreDir(context)).exists()) {
                val restoreJson =
                    withContext(Dispatchers.IO) { ReadStringFromFileBlock(CacheFileHelper.getRestoreDir(context))() }
                restoreRecord = BackupInfo.AccountDriveState.fromJson(restoreJson)
            }
        }
    }

    //是否有恢复的图片页面
    fun hasRestorePages(activity: Activity): Boolean {
        // Step 0 is also what fromJson yields when ji_s is missing, so such a file counts as
        // nothing to restore.
        if (restoreRecord == null || restoreRecord?.step == 0) {
            return false
        }
        if (restoreRecord?.document == null) {
            return false
        }
        val fileList = restoreRecord?.document?.aiFileList
        var result = false
        fileList?.run {
            // return@forEach only ends the current lambda call, so the loop still visits the
            // remaining files; result stays true once any file has a raw or processed image.
            fileList.forEach { aiFile: AiFile ->
                if (aiFile.hasRawImage(activity) || aiFile.hasProcessingPic(activity)) {
                    result = true
                    return@forEach
                }
            }
        }
        return result
    }

    // 有需要恢复的图片时进入首页并finish当前页面
    fun restoreOrFinish(activity: BaseStatusBarActivity): Boolean {
        // When there are pages to restore, this opens MainActivity and finishes the caller; the
        // return value tells the caller whether that happened.
        val hasPage = hasRestorePages(activity)
        if (hasPage) {
            MainActivity.start(activity)
            activity.finish()
        }
        return hasPage
    }

    // 已有恢复数据时重新读取
    suspend fun refreshData(activity: MainActivity) {
        // Rereads only when a record is already loaded, for example one that initData set.
        if (restoreRecord != null) {
            if (File(CacheFileHelper.getRestoreDir(activity)).exists()) {
                val restoreJson =
                    withContext(Dispatchers.IO) { ReadStringFromFileBlock(CacheFileHelper.getRestoreDir(activity))() }
                restoreRecord = BackupInfo.AccountDriveState.fromJson(restoreJson)
            }
        }
    }

    // 移除恢复数据
    suspend fun removeRestore(context: Context) {
        withContext(Dispatchers.IO) {
            // The in-memory records are cleared before the file is deleted, so hasRestorePages
            // returns false at once.
            restoreRecord = null
            backupRecord = null
            FileUtils.deleteRecursively(File(CacheFileHelper.getRestoreDir(context)))
            CacheFileHelper.getInstance(context).clearCache(context)
        }
    }

    // 恢复数据
    suspend fun restore(activity: MainActivity) {
        // IterableHelper is constructed on the main thread with this repo and the activity.
        withContext(Dispatchers.Main) {
            IterableHelper(this@CreateRestoreRepo, activity)
        }

        // With no restoreRecord, this sets the cache's current document to null.
        CacheFileHelper.getInstance(activity).currentDocument = restoreRecord?.document
    }

    companion object {
        @Volatile
        private var instance: CreateRestoreRepo? = null

        fun getInstance(): CreateRestoreRepo {
            // Double-checked locking: the @Volatile read skips the lock once the instance exists,
            // and the second check inside synchronized stops two threads from each creating one.
            return instance ?: synchronized(this) {
                instance ?: CreateRestoreRepo().also { instance = it }
            }
        }

        /**
         * Shorter alias of getInstance.
         */
        fun get(): CreateRestoreRepo = getInstance()

    }
}


/**
 * The document being captured when the app was left, with the step it had reached (1 camera,
 * 2 crop, 3 filter; 0 nothing to restore). CreateRestoreRepo writes it to the restore file.
 */
class BackupInfo {
    var step: Int = 0
    var pageTime: Long? = null
    var addTime: Long? = null
    var category: AiDocumentType = AiDocumentType.TYPE_CREATE_NEW
    var document: AiDocument = AiDocument()

    /** Reads back the JSON that CreateRestoreRepo writes; keys it did not write stay at their defaults. */
    object AccountDriveState {
        fun fromJson(json: String): BackupInfo {
            val root = JSONObject(json)
            val info = BackupInfo()
            // optInt yields 0 for a missing key, which hasRestorePages treats as no restore.
            info.step = root.optInt("ji_s", 0)
            if (root.has("jl_pafi")) info.pageTime = root.getLong("jl_pafi")
            if (root.has("jl_anadi")) info.addTime = root.getLong("jl_anadi")
            // optString returns an empty string for a missing key, which takeIf filters out, so
            // the category stays TYPE_CREATE_NEW.
            root.optString("js_cat").takeIf { it.isNotEmpty() }?.let { name ->
                AiDocumentType.values().firstOrNull { it.name == name }?.let { info.category = it }
            }
            // The document part is in the form AiDocument.json writes.
            info.document = AiDocument.JsonParser.fromJson(root.optJSONObject("jo_ad") ?: return info)
            return info
        }
    }
}
