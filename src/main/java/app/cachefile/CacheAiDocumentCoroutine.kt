/*
 * Rebuilds the helper's working document from an existing document for batch editing. It detaches
 * the current document and wipes the cache directory, then installs a fresh document with the
 * source's name, times and page settings. Each page is deep-copied into cache_doc and its image
 * file copied. A crop file is made on the IO dispatcher when one is missing. Progress updates go
 * to the activity through its scope on the main dispatcher.
 */
package app.cachefile

import ai.file.model.AiDocument
import android.content.Context
import app.ai.document.createCropFile
import app.language.FileUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import pdf.scanner.scannerapp.free.pdfscanner.process.file.batch.BatchEditAiDocumentActivity.InitDataCapture

suspend fun CacheFileHelper.createCacheAiDocumentForBatchEdit(context: Context,
    aiDocument: AiDocument, initDataCapture: InitDataCapture) {
    // Detaching first also empties the lock set before the directory the old pages lived in is
    // deleted.
    setCurrentDocument(null)
    val cacheDocDir = CacheFileHelper.getCacheDocDir(context)
    FileUtils.deleteRecursively(File(cacheDocDir))
    setCurrentDocument(
        AiDocument(
            0L, "pdf_file/cache_f", "cache_doc",
            aiDocument.displayName,
            aiDocument.createTime,
            aiDocument.lastEditTime
        )
    )
    currentDocument?.pdfPageSizeType = aiDocument.pdfPageSizeType
    currentDocument?.pdfPageOrientationType = aiDocument.pdfPageOrientationType
    // Throws NullPointerException if the source document has no page list.
    val list = aiDocument.aiFileList!!
    for (i in list.indices) {
        val size = list.size
        // Fire-and-forget: with 4 pages the activity is sent 1/4 to 4/4, and an update may land
        // after that page's copy has begun.
        initDataCapture.scope.launch(Dispatchers.Main) {
            initDataCapture.activity.updateProgress(i + 1, size)
        }

        val item = list[i]
        val clone = item.deepCopy()
        clone.dirPath = "pdf_file/cache_f/cache_doc"
        currentDocument?.aiFileList?.add(clone)
        val srcFile = item.getFilePath(context)
        // Differs from srcFile only because the clone's dirPath now points into cache_doc, so the
        // copy below moves the image into the cache.
        val dstFile = clone.getFilePath(context)
        FileUtils.copyFile(srcFile, dstFile)
        if(!clone.hasCropImage(context)){
            withContext(Dispatchers.IO){
                createCropFile(clone, context, false)
            }
        }
    }
}
