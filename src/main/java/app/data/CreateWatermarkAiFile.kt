/*
 * Makes a watermarked copy of one page and places it in the document. The new page is named after
 * the source page or its number, and gets its own directory. The source image is scaled, passed
 * through ThumbnailTask on the Default dispatcher, and saved as a JPEG. The new row is inserted
 * and the page is added to the document's list with the source page's index as its order. Every
 * page whose order differs from its position is then renumbered, and the changed rows are written
 * back. Last, the repository list and the document are updated.
 */
package app.data

import ai.file.model.AiDocument
import ai.file.model.AiFile
import android.content.Context
import app.ai.document.scaleAiDocumentDefault
import app.bitmap.BitmapUtil
import pdf.scanner.scannerapp.free.pdfscanner.R
import app.log.ErrorLogger
import app.thumbnail.ThumbnailEntry
import app.thumbnail.ThumbnailTask
import app.time.MonotonicClock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

internal class CreateWatermarkAiFile(
    private val context: Context,
    private val sourceFile: AiFile,
    private val thumbnail: ThumbnailEntry,
    private val repository: FileDataRepo,
    private val document: AiDocument
) {
    suspend fun run(): AiFile {
        val startTime = MonotonicClock.nowMillis()
        val aiFile = AiFile()
        aiFile.dirPath = sourceFile.dirPath
        aiFile.fileName = startTime.toString()
        // Unnamed pages fall back to their page number
        val pageName = if (sourceFile.displayName.isEmpty()) {
            // pageOrder is zero-based, so the shown number is pageOrder + 1. The test is on
            // the shown number, so only pages 1 to 9 take the prefixed branch.
            if (sourceFile.pageOrder + 1 < 10) {
                val pageNumber = sourceFile.pageOrder + 1
                "0$pageNumber"
            } else {
                (sourceFile.pageOrder + 1).toString()
            }
        } else {
            sourceFile.displayName
        }
        val suffix = context.getString(R.string.watermark).lowercase()
        // For example, an unnamed page with pageOrder 3 gets the name "04-" followed by the
        // lowercased watermark string.
        aiFile.displayName = "$pageName-$suffix"
        aiFile.createTime = startTime
        aiFile.lastEditTime = startTime
        val path = aiFile.getFilePath(context)
        val savePlace = File(path)
        if (!savePlace.exists() || !savePlace.isDirectory) {
            savePlace.mkdirs()
        }
        var bitmap = scaleAiDocumentDefault(sourceFile, context, null)
        // The block returned by ThumbnailTask runs on the Default dispatcher, and its result
        // replaces the scaled bitmap.
        bitmap = withContext(Dispatchers.Default, ThumbnailTask(bitmap, thumbnail))
        // The value 90 is the JPEG quality.
        BitmapUtil.toJpg(bitmap, aiFile.getRawImagePath(context), 90)
        try {
            aiFile.generateUuidIfEmpty()
            // If the insert fails, the error is only logged, and the page is still added to the
            // document and the repository.
            aiFile.fileId = repository.fileDao.insert(aiFile)
        } catch (e: Throwable) {
            ErrorLogger.logError("fdrcwaf", e)
        }

        // The new page takes the index where the source page sits and is appended to aiFileList.
        // If the source fileId is not found, the page is left out of the document list.
        for ((index, page) in document.resolvedAiFiles.withIndex()) {
            if (page.fileId == sourceFile.fileId) {
                aiFile.pageOrder = index
                document.aiFileList.add(aiFile)
                break
            }
        }

        // Renumber pages whose stored order no longer matches their position
        val pages = document.resolvedAiFiles
        val updates = mutableListOf<AiFile>()
        for (index in pages.indices) {
            // Example: if positions 0, 1 and 2 hold orders 0, 2 and 3, the pages at positions 1
            // and 2 are set to 1 and 2 and queued for writing.
            if (index != pages[index].pageOrder) {
                pages[index].pageOrder = index
                updates.add(pages[index])
            }
        }
        try {
            if (updates.isNotEmpty()) {
                // Only pages whose order changed are written back, and the write is skipped when
                // there are none.
                repository.fileDao.insertAll(ArrayList(updates))
            }
        } catch (e: Throwable) {
            ErrorLogger.logError("fdrcwa2f", e)
        }
        repository.aiFiles.add(aiFile)
        repository.updateDocument(document)

        return aiFile
    }
}
