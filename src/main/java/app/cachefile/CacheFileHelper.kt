/*
 * Keeps one in-memory working document whose pages live under pdf_file/cache_f/cache_doc in the
 * app's files directory, plus a separate retake page. Callers get the shared instance from
 * getInstance, start a document with setAiDocument or createDocument, and then add, clone, find or
 * delete pages on currentDocument's list. Every document switch should pass through
 * setCurrentDocument, which empties the shared lock set. The companion builds cache paths,
 * collects pending zip uploads, compares pages by image content, exports auto-filter images to
 * temp files and appends new pages.
 */
package app.cachefile

import ai.file.model.AiDocument
import ai.file.model.AiFile
import ai.file.model.MelbeNo
import android.content.Context
import app.time.MonotonicClock.nowMillis as currentTimeStamp
import app.data.AppSettings
import app.language.FileUtils
import app.util4.getTodayDateString
import document.FileKind
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import pdf.scanner.scannerapp.free.pdfscanner.R

class CacheFileHelper(context: Context) {

    /**
     * While null, the page methods below leave the list alone, and findAiFileByPath returns null.
     */
    var currentDocument: AiDocument? = null

    /**
     * Created lazily by getOrCreateRetakeFile and reset by clearRetakeFile.
     */
    var retakeFile: AiFile? = null

    /**
     * Its values are cleared under its own monitor whenever currentDocument is replaced by a
     * different object.
     */
    val lock = UniqueStringSet()

    init {
        val f = File(getCacheDocDir(context))
        if (!f.exists()) {
            f.mkdirs()
        }
    }

    /**
     * Starts an empty working document that keeps the source's name and creation time but gets a
     * new edit time. Unlike createCacheAiDocumentForBatchEdit, it copies no pages.
     */
    fun setAiDocument(context: Context, aiDocument: AiDocument) {
        val name = aiDocument.displayName
        val time = aiDocument.createTime
        setCurrentDocument(
            AiDocument(
                0L, "pdf_file/cache_f", "cache_doc",
                name, time, currentTimeStamp()
            )
        )
        currentDocument?.pdfPageSizeType = aiDocument.pdfPageSizeType
        currentDocument?.pdfPageOrientationType = aiDocument.pdfPageOrientationType
    }

    fun createDocument(context: Context, folder: MelbeNo, imported: Boolean) {
        var name = context.getString(R.string.text_file) + "_" + getTodayDateString()
        // Candidates run from base, then base(1) up to base(n). If the folder holds base and
        // base(1), then n is 4, j=0 and j=1 collide, and base(2) is chosen. If all of them are
        // taken, the base name stays.
        val n = folder.aiDocumentList.size + 2
        for (j in 0..n) {
            var ext = ""
            if (j != 0) {
                ext = "($j)"
            }

            val test = name + ext
            var find = false
            // Each candidate scans a snapshot, so changes to the folder's list during the scan
            // don't break the iteration.
            val list = ArrayList(folder.aiDocumentList)

            for (item in list) {
                if (item.displayName == test) {
                    find = true
                    break
                }
            }
            if (find) {
                if (j == n) {
                    name = name
                    break
                }
                continue
            }

            name = test
            break
        }

        val time = currentTimeStamp()

        setCurrentDocument(
            AiDocument(
                0L, "pdf_file/cache_f", "cache_doc",
                name, time, time, fromCamera = imported
            )
        )
        // New documents take their page size and orientation from the app settings, not from any
        // source document.
        currentDocument?.pdfPageSizeType = AppSettings.getInstance(context).getPageSize()
        currentDocument?.pdfPageOrientationType = AppSettings.getInstance(context).getOriginalMode()
    }

    /**
     * Appends a deep copy moved into cache_doc, with crop data reset and a fresh edit time. No
     * image file is copied here.
     */
    fun cloneAiFile(file: AiFile): AiFile {
        val time = currentTimeStamp()
        val clone = file.deepCopy()
        clone.dirPath = "pdf_file/cache_f/cache_doc"
        clone.cropData = null
        clone.lastEditTime = time

        currentDocument?.aiFileList?.add(clone)
        return clone
    }

    fun addNewAiFile(type: FileKind?): AiFile{
        // If the list is empty, or every entry has ordinal 5, 6 or 7, idx stays 0 and the page
        // goes to the front. With ordinals [5, 6, 3] it is inserted at index 2.
        var idx = 0
        currentDocument?.aiFileList?.let {
            for(i in it.indices){
                val n = it[i]
                val ordinal = n.aiFileType.ordinal
                // the new page goes before the first entry whose type is not ordinal 5, 6 or 7
                if(ordinal != 5 && ordinal != 6 && ordinal != 7){
                    idx = i
                    break
                }
            }
        }

        val realType = type ?: FileKind.DOC
        val time = currentTimeStamp()
        val file = AiFile(
            dirPath = "pdf_file/cache_f/cache_doc", fileName = time.toString(),
            createTime = time, lastEditTime = time, aiFileType = realType
        )
        currentDocument?.aiFileList?.add(idx, file)
        // Renumbers every page so pageOrder matches its list position after the insertion.
        currentDocument?.aiFileList?.let {
            for(i in it.indices){
                it[i].pageOrder = i
            }
        }
        return file
    }

    fun clearCache(context: Context) {
        setCurrentDocument(null)
        FileUtils.deleteRecursively(File(getCacheDocDir(context)))
    }

    /**
     * Matches only by createTime and removes the first match. The file deletion below runs whether
     * or not a page matched.
     */
    fun deleteAiFile(aiFile: AiFile) {
        val list = currentDocument?.aiFileList
        if (!list.isNullOrEmpty()) {
            val n = list.size
            for (i in 0 until n) {
                if (i >= 0 && i < list.size) {
                    val item = list[i]
                    if (item.createTime == aiFile.createTime) {
                        list.removeAt(i)
                        break
                    }
                }
            }
        }
        FileUtils.deleteRecursively(File(aiFile.relativePath))
    }

    fun clearRetakeFile(context: Context) {
        val rawFile = File(getRootDir(context) + "/retake_ai_file/raw.jpg")
        if (rawFile.exists()) {
            rawFile.delete()
        }
        retakeFile = null
    }

    /**
     * Linear scan that returns the first page whose relativePath equals path.
     */
    fun findAiFileByPath(path: String): AiFile? {
        currentDocument?.let {
            it.aiFileList?.forEach { aiFile->
                if(aiFile.relativePath == path){
                    return aiFile
                }
            }
        }
        return null
    }
    /**
     * Returns the existing retake page with a refreshed edit time, or creates one in cache_f with
     * only its path, name and edit time set.
     */
    fun getOrCreateRetakeFile(): AiFile{
        retakeFile?.let {
            val time = currentTimeStamp()
            it.lastEditTime = time
            return retakeFile!!
        }

        val file = AiFile()
        file.dirPath = "pdf_file/cache_f"
        val time = currentTimeStamp()
        file.lastEditTime = time
        file.fileName = "retake_ai_file"
        retakeFile = file
        return retakeFile!!
    }

    /**
     * The var currentDocument already has a JVM setter named setCurrentDocument, so this function
     * needs a different JVM name to avoid a signature clash.
     */
    @JvmName("changeCurrentDocument")
    fun setCurrentDocument(aiDocument: AiDocument?) {
        // Reference comparison, so setting the same object again keeps the lock values.
        if (currentDocument !== aiDocument) {
            synchronized(lock) {
                lock.values.clear()
            }
        }
        currentDocument = aiDocument
    }

    companion object {
        /**
         * Volatile so the unlocked read in getInstance sees a fully published instance.
         */
        @Volatile
        var instance: CacheFileHelper? = null

        fun getRootDir(context: Context): String {
            return context.getFilesDir().toString() + "/pdf_file/cache_f"
        }

        fun getRestoreDir(context: Context): String {
            return getRootDir(context) + "/restore_file"
        }

        /**
         * Double-checked locking. Only the first caller's context is used to build the instance.
         */
        fun getInstance(context: Context): CacheFileHelper {
            return instance ?: synchronized(this) {
                var instance = instance
                if (instance == null) {
                    instance = CacheFileHelper(context)
                    this.instance = instance
                }
                instance
            }
        }

        fun getCacheDocDir(context: Context): String {
            return getRootDir(context) + "/cache_doc"
        }

        /**
         * Returns absolute paths of the .zip entries and deletes every other entry, directories
         * included. The folder is created if it is missing.
         */
        fun listZipUploads(context: Context): ArrayList<String> {
            val uploads = ArrayList<String>()
            val zipDir = File(getRootDir(context) + "/zips_upload")
            if (!zipDir.exists()) {
                zipDir.mkdirs()
            }
            val files = zipDir.listFiles()
            if (files != null) {
                for (file in files) {
                    if (file.absolutePath.endsWith(".zip")) {
                        uploads.add(file.absolutePath)
                    } else {
                        FileUtils.deleteRecursively(file)
                    }
                }
            }
            return uploads
        }

        /**
         * When both pages have crop images, only those are compared. Otherwise, which includes the
         * case where only one has a crop image, both the crop data and the raw image bytes must
         * match.
         */
        fun isSameAiFile(left: AiFile, context: Context, right: AiFile): Boolean {
            val leftFile = File(left.getCropImagePath(context))
            val rightFile = File(right.getCropImagePath(context))
            if (leftFile.isFile && rightFile.isFile) {
                return leftFile.contentEquals(rightFile)
            }
            return left.cropData == right.cropData && File(left.getRawImagePath(context)).contentEquals(
                File(
                    right.getRawImagePath(context)
                )
            )
        }

        // byte-by-byte comparison of two regular files of equal length
        private fun File.contentEquals(other: File): Boolean {
            // Missing files or different lengths mean not equal, without reading any bytes.
            if (!isFile || !other.isFile || length() != other.length()) {
                return false
            }
            BufferedInputStream(FileInputStream(this), 8192).use { leftStream ->
                BufferedInputStream(FileInputStream(other), 8192).use { rightStream ->
                    val leftBuffer = ByteArray(8192)
                    val rightBuffer = ByteArray(8192)
                    while (true) {
                        val read = leftStream.read(leftBuffer)
                        // The lengths are already equal, so the end of both streams shows up as -1
                        // from both reads, which the next check turns into a match.
                        if (read != rightStream.read(rightBuffer)) {
                            return false
                        }
                        if (read < 0) {
                            return true
                        }
                        for (i in 0 until read) {
                            if (leftBuffer[i] != rightBuffer[i]) {
                                return false
                            }
                        }
                    }
                }
            }
        }

        /**
         * Finds the page in the current document with the same fileId and createTime. It needs
         * that page to have an auto-filter image and to match srcAiFile by isSameAiFile, then
         * copies the image into a temp file under the cache directory.
         */
        suspend fun exportAiImageToTempFile(cacheFileHelper: CacheFileHelper, context: Context, srcAiFile: AiFile): File? {
            val list = cacheFileHelper.currentDocument?.aiFileList ?: return null
            var found: AiFile? = null
            for (item in list) {
                if (item.fileId == srcAiFile.fileId && item.createTime == srcAiFile.createTime) {
                    found = item
                    break
                }
            }
            val aiFile = found ?: return null
            if (!aiFile.hasAutoFilterImage(context) || !isSameAiFile(srcAiFile, context, aiFile)) {
                return null
            }
            val tempFile = File.createTempFile("adjust_ai_filter_", ".jpg", context.cacheDir)
            try {
                FileUtils.copyFile(aiFile.getAutoFilterImagePath(context), tempFile.absolutePath)
                // An empty copy counts as failure, and the temp file is removed. On an exception
                // it is also removed before the error is rethrown.
                if (tempFile.length() > 0L) {
                    return tempFile
                }
                tempFile.delete()
                return null
            } catch (e: Throwable) {
                tempFile.delete()
                throw e
            }
        }

        /**
         * Unlike addNewAiFile, appends at the end and leaves pageOrder values unchanged.
         */
        fun createCacheDoc(cacheFileHelper: CacheFileHelper, type: FileKind): AiFile {
            val time = currentTimeStamp()
            val b = AiFile(
                dirPath = "pdf_file/cache_f/cache_doc", fileName = time.toString(),
                createTime = time, lastEditTime = time, aiFileType = type
            )
            cacheFileHelper.currentDocument?.aiFileList?.add(b)
            return b
        }
    }
}
