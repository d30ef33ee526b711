/*
 * Makes a watermark copy of a whole document. It builds a new AiDocument that takes its folder and
 * PDF page settings from `template` and its pages from `sourceDocument`. For each source page it
 * creates a page directory under the new document and copies the raw image into it. It then writes
 * the pages and the document to the database and adds them to the repository's in-memory lists and
 * folder. Finally it clears the file cache and schedules a sync for the new document.
 */
package app.data

import ai.file.model.AiDocument
import ai.file.model.AiFile
import android.content.Context
import app.cachefile.CacheFileHelper
import app.language.FileUtils
import app.log.ErrorLogger
import app.time.MonotonicClock
import java.io.File
import pdf.scanner.scannerapp.free.pdfscanner.R

internal class CreateWatermarkAiDocumentFromCache(
    private val repository: FileDataRepo,
    private val sourceDocument: AiDocument,
    private val template: AiDocument,
    private val context: Context
) {
    suspend fun run(): AiDocument {
        val now = MonotonicClock.nowMillis()
        val doc = AiDocument()
        doc.dirPath = template.dirPath
        // The document's file name, creation time and edit time all come from the same single
        // clock reading.
        doc.fileName = now.toString()
        doc.displayName = sourceDocument.displayName + "-" + context.getString(R.string.watermark).lowercase()
        doc.createTime = now
        doc.lastEditTime = now
        doc.pdfPageSizeType = template.pdfPageSizeType
        doc.pdfPageOrientationType = template.pdfPageOrientationType
        for (sourcePage in sourceDocument.aiFileList) {
            // Each page takes its own clock reading and uses it as both its file name and its
            // timestamps.
            val pageId = MonotonicClock.nowMillis()
            val page = AiFile()
            // Pages point at the new document's relative path, so the directories made below sit
            // inside the new document's folder.
            page.dirPath = doc.relativePath
            page.fileName = pageId.toString()
            page.displayName = sourcePage.displayName
            page.createTime = pageId
            page.lastEditTime = pageId
            page.pageOrder = sourcePage.pageOrder
            val pagePath = page.getFilePath(context)
            val pageDir = File(pagePath)
            // The page directory must exist before the raw image is copied into it.
            if (!pageDir.exists() || !pageDir.isDirectory) {
                pageDir.mkdirs()
            }
            val rawPath = sourcePage.getRawImagePath(context)
            val destPath = page.getRawImagePath(context)
            FileUtils.copyFile(rawPath, destPath)
            doc.aiFileList.add(page)
        }
        try {
            doc.ensureDocUuid()
            for (page in doc.aiFileList) page.generateUuidIfEmpty()
            // The returned ids are matched to pages by position, so the pages have their fileIds
            // before the document row is inserted.
            val fileInsertIds = repository.fileDao.insertAll(doc.aiFileList)
            for (i in fileInsertIds.indices) {
                doc.aiFileList[i].fileId = fileInsertIds[i]
            }
            doc.docId = repository.documentDao.insert(doc)
        } catch (e: Throwable) {
            // A failed write is only logged, and the document is still added to the in-memory
            // lists with any ids that were not assigned.
            ErrorLogger.logError("fdrcwadfc", e)
        }

        // If no folder matches the template path, the document is still added to the flat
        // repository lists.
        val targetFolder = repository.findFolderByPath(template.dirPath)
        targetFolder?.aiDocumentList?.add(doc)
        repository.aiFiles.addAll(doc.aiFileList)
        repository.aiDocuments.add(doc)
        CacheFileHelper.getInstance(context).clearCache(context)
        repository.updateDocumentFolder(doc)
        repository.scheduleDocumentSync(context, doc)

        return doc
    }
}
