/*
 * Copies each given document into folder as a new document. The copy gets a fresh, strictly
 * increasing timestamp that serves as both its fileName and its lastEditTime. Its pages are copied
 * on the IO dispatcher, and only then is the document row inserted. Copies are added to the
 * folder, the repository list and the returned list in input order.
 */
package app.data

import ai.file.model.AiDocument
import ai.file.model.MelbeNo
import android.content.Context
import app.log.ErrorLogger
import app.time.MonotonicClock
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun copyAiDocumentCoroutine(
    repo: FileDataRepo,
    folder: MelbeNo,
    context: Context,
    aiDocuments: ArrayList<AiDocument>,
): ArrayList<AiDocument> {
    val copiedDocs = ArrayList<AiDocument>()
    aiDocuments.forEach { doc ->
        // Keep timestamps strictly increasing
        var nowTime = System.currentTimeMillis()
        val lastTimestamp = MonotonicClock.lastTimestamp
        if (nowTime > lastTimestamp) {
            MonotonicClock.lastTimestamp = nowTime
        } else {
            nowTime = 1L + lastTimestamp
            MonotonicClock.lastTimestamp = nowTime
        }
        val copyFile = AiDocument(
            doc.docId,
            doc.dirPath,
            doc.fileName,
            doc.displayName,
            doc.createTime,
            doc.lastEditTime,
            doc.pinnedTime,
            doc.pdfPageSizeType,
            doc.pdfPageOrientationType
        )
        copyFile.docId = 0L
        copyFile.dirPath = folder.getPath()
        copyFile.fileName = nowTime.toString()
        copyFile.lastEditTime = nowTime
        copyFile.pinnedTime = null

        val dir = File(copyFile.getFullPath(context))
        if (!dir.exists() || !dir.isDirectory) {
            dir.mkdirs()
        }

        // docId is still 0 here, so the page copy skips its own document update and sync. Both are
        // done below instead.
        withContext(Dispatchers.IO) {
            copyAiFileToAiDocument(
                doc.aiFileList,
                copyFile,
                null,
                context,
                repo
            )
        }

        try {
            copyFile.ensureDocUuid()
            val newId = repo.documentDao.insert(copyFile)
            copyFile.docId = newId
        } catch (e: Throwable) {
            // A failed insert is only logged, and the copy is still registered with docId 0.
            ErrorLogger.logError("fdrcataf", e)
        }

        folder.aiDocumentList.add(copyFile)
        repo.aiDocuments.add(copyFile)
        copiedDocs.add(copyFile)

        repo.updateDocumentFolder(copyFile)
        repo.scheduleDocumentSync(context, copyFile)
    }
    return copiedDocs
}
