package app.cachefile

import ai.file.model.AiDocument
import ai.file.model.AiFile
import android.content.Context
import app.ai.document.CreateCropFileCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.language.FileUtils
import java.io.File

internal suspend fun CacheFileHelper.createCacheAiFileForAdjustFilter(
    context: Context,
    sourceAiFile: AiFile,
    sourceDoc: AiDocument
) {
    // Declared outside try so the finally block can delete the reusable filter file even when a
    // later step throws.
    var tempOutputFile: File? = null
    try {
        // 1. Lấy file AI Filter có thể dùng lại (file tạm)
        tempOutputFile = retainReusableAdjustMivoRa(context, sourceAiFile)

        // 2. Xóa toàn bộ thư mục cache cũ
        currentDocument = null
        val cacheDir = File(CacheFileHelper.getCacheDocDir(context))
        // Step 1 must stay ahead of this wipe, because this recursively deletes the whole cache
        // directory.
        FileUtils.deleteRecursively(cacheDir)

        // 3. Tạo document cache mới cho tool Adjust Filter
        currentDocument = AiDocument(
            0L,
            "pdf_file/cache_f",
            "cache_doc",
            sourceDoc.displayName,
            sourceDoc.createTime,
            sourceDoc.lastEditTime
        ).apply {
            pdfPageSizeType = sourceDoc.pdfPageSizeType
            pdfPageOrientationType = sourceDoc.pdfPageOrientationType
        }

        // 4. Sao chép AiFile gốc, chỉ đổi dir sang thư mục cache.
        val cacheFile = sourceAiFile.deepCopy().apply {
            // Only the directory changes, so the copy keeps the source's fileId and createTime,
            // which persistAdjustMivoRaResult later checks.
            dirPath = "pdf_file/cache_f/cache_doc"
        }

        currentDocument?.aiFileList?.add(cacheFile)
        FileUtils.copyFile(
            sourceAiFile.getFilePath(context),
            cacheFile.getFilePath(context)
        )

        tempOutputFile?.let {
            FileUtils.copyFile(
                it.absolutePath,
                cacheFile.getAutoFilterImagePath(context)
            )
        }

        // A crop image is built on the IO dispatcher only when the copied file has none.
        if (!cacheFile.hasCropImage(context)) {
            withContext(
                Dispatchers.IO,
                CreateCropFileCoroutine(cacheFile, context, false)
            )
        }
    } finally {
        // Runs on success and failure alike.
        tempOutputFile?.delete()
    }
}
