/*
 * Creates an empty document in a target folder, taking page size and orientation from AppSettings,
 * and makes its directory. The given pages are copied into it on the IO dispatcher by
 * copyAiFileToAiDocument, which also receives the optional progress listener. The document row is
 * inserted after the copy, and the document is added to the repository and folder lists.
 */
package app.data

import ai.file.model.AiDocument
import ai.file.model.AiFile
import ai.file.model.MelbeNo
import android.content.Context
import app.log.ErrorLogger
import app.pdf.progress.ProgressListener
import app.time.MonotonicClock
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun FileDataRepo.saveAiDocumentCoroutine(
    targetFolder: MelbeNo,
    documentName: String,
    context: Context,
    aiFiles: ArrayList<AiFile>,
    progressSetter: ProgressListener?,
    isFolder: Boolean
): AiDocument {
    val dirPath = targetFolder.getPath()
    val now = System.currentTimeMillis().let { if (it > MonotonicClock.lastTimestamp) { MonotonicClock.lastTimestamp = it; it } else { MonotonicClock.lastTimestamp++; MonotonicClock.lastTimestamp } }
    val newDocument = AiDocument(
        createTime = now,
        displayName = documentName,
        dirPath = dirPath,
        fileName = now.toString(),
        lastEditTime = now,
        pdfPageSizeType = AppSettings.getInstance(context).getPageSize(),
        pdfPageOrientationType = AppSettings.getInstance(context).getForceOriginalMode()
    )
    val fullPath = newDocument.getFullPath(context)
    val docDir = File(fullPath)
    if (!docDir.exists() || !docDir.isDirectory) {
        docDir.mkdirs()
    }
    // The copy completes before the document row is inserted.
    withContext(Dispatchers.IO) {
        // aiFiles here is the parameter, which shadows the repository's aiFiles property.
        copyAiFileToAiDocument(aiFiles, newDocument, progressSetter, context, this@saveAiDocumentCoroutine)
    }
    // An insert failure is only logged; the document is still registered in memory and returned.
    try {
        newDocument.ensureDocUuid()
        newDocument.docId = documentDao.insert(newDocument)
    } catch (e: Throwable) {
        ErrorLogger.logError("fdrcnd2", e)
    }
    aiDocuments.add(newDocument)
    targetFolder.aiDocumentList.add(newDocument)
    // When isFolder is true, the folder update and sync are skipped.
    if (!isFolder) {
        updateDocumentFolder(newDocument)
        scheduleDocumentSync(context, newDocument)
    }
    return newDocument
}
