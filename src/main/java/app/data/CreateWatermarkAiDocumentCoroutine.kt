/*
 * Builds a watermarked copy of a document in the same folder. For each source page it creates a
 * new page with its own MonotonicClock stamp and makes its directory. It scales the source page,
 * renders it with thumbnailTask on the Default dispatcher, and saves the result as a JPEG at
 * quality 90. The pages are inserted first and their ids assigned by position, then the document
 * row is inserted; a database failure is only logged. The document is then added to the parent
 * folder and repository lists and scheduled for a folder update and a sync.
 */
package app.data

import pdf.scanner.scannerapp.free.pdfscanner.R
import ai.file.model.AiDocument
import ai.file.model.AiFile
import android.content.Context
import app.ai.document.scaleAiDocumentDefault
import app.bitmap.BitmapUtil
import app.log.ErrorLogger
import app.thumbnail.ThumbnailEntry
import app.thumbnail.thumbnailTask
import app.time.MonotonicClock
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun FileDataRepo.createWatermarkAiDocumentCoroutine(
    templateDocument: AiDocument,
    context: Context,
    settings: ThumbnailEntry?
): AiDocument {
    // The parent may be null; the name search then falls back to rootFolder, and the document is
    // not added to any folder's list at the end.
    val parentFolder = this.findFolderByPath(templateDocument.dirPath)
    val now = System.currentTimeMillis().let { if (it > MonotonicClock.lastTimestamp) { MonotonicClock.lastTimestamp = it; it } else { MonotonicClock.lastTimestamp++; MonotonicClock.lastTimestamp } }
    val watermarkedDocument = AiDocument()
    watermarkedDocument.dirPath = templateDocument.dirPath
    watermarkedDocument.fileName = now.toString()
    // The display name is the template name plus "-" and the lowercased watermark string, made
    // unique among the parent's entries by uniqueFolderName.
    watermarkedDocument.displayName = this.uniqueFolderName(
        parentFolder ?: this.rootFolder,
        templateDocument.displayName + "-" + context.getString(R.string.watermark).lowercase()
    )
    watermarkedDocument.createTime = now
    watermarkedDocument.lastEditTime = now
    watermarkedDocument.pdfPageSizeType = templateDocument.pdfPageSizeType
    watermarkedDocument.pdfPageOrientationType = templateDocument.pdfPageOrientationType
    for (sourcePage in templateDocument.aiFileList) {
        // Each page takes a fresh stamp, so page file names differ from each other and from the
        // document's file name.
        val pageTime = System.currentTimeMillis().let { if (it > MonotonicClock.lastTimestamp) { MonotonicClock.lastTimestamp = it; it } else { MonotonicClock.lastTimestamp++; MonotonicClock.lastTimestamp } }
        val newPage = AiFile()
        newPage.dirPath = watermarkedDocument.getRelativePath()
        newPage.fileName = pageTime.toString()
        newPage.displayName = sourcePage.displayName
        newPage.createTime = pageTime
        newPage.lastEditTime = pageTime
        // pageOrder is copied from the source page, not renumbered.
        newPage.pageOrder = sourcePage.pageOrder
        val pageDir = File(newPage.getFilePath(context))
        if (!pageDir.exists() || !pageDir.isDirectory) {
            pageDir.mkdirs()
        }
        val scaledDoc = scaleAiDocumentDefault(sourcePage, context, null)
        // Rendering runs on Dispatchers.Default, one page after another, while the rest of the
        // loop runs on the caller's dispatcher.
        val watermarkedBitmap = withContext(Dispatchers.Default) {
            thumbnailTask(scaledDoc, settings)
        }
        BitmapUtil.toJpg(watermarkedBitmap, newPage.getRawImagePath(context), 90)
        watermarkedDocument.aiFileList.add(newPage)
    }
    try {
        watermarkedDocument.ensureDocUuid()
        for (waterPage in watermarkedDocument.aiFileList) {
            waterPage.generateUuidIfEmpty()
        }
        val ids = fileDao.insertAll(watermarkedDocument.aiFileList)
        // Ids are assigned to pages by index, in the order insertAll returned them.
        for (i in ids.indices) {
            val id = ids[i]
            watermarkedDocument.aiFileList[i].fileId = id
        }
        watermarkedDocument.docId = documentDao.insert(watermarkedDocument)
    } catch (e: Throwable) {
        ErrorLogger.log("fdrcwad", e)
    }
    parentFolder?.aiDocumentList?.add(watermarkedDocument)
    aiFiles.addAll(watermarkedDocument.aiFileList)
    aiDocuments.add(watermarkedDocument)
    updateDocumentFolder(watermarkedDocument)
    scheduleDocumentSync(context, watermarkedDocument)
    return watermarkedDocument
}
