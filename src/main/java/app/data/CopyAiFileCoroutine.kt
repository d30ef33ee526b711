/*
 * Copies pages into targetDoc. Each page file is duplicated on disk under the target's path with a
 * new timestamp name, then inserted as a new row and appended to the target's list. All copies
 * share one lastEditTime, computed from the affected documents. The target's row, folder and sync
 * are updated only when at least one copy succeeded and the target already has a database id.
 */
package app.data

import ai.file.model.AiDocument
import ai.file.model.AiFile
import android.content.Context
import app.language.FileUtils
import app.log.ErrorLogger
import app.time.MonotonicClock
import app.pdf.progress.ProgressListener
import java.io.File

internal suspend fun copyAiFileToAiDocument(
    aiFileList: ArrayList<AiFile>,
    targetDoc: AiDocument,
    progressListener: ProgressListener?,
    context: Context,
    repo: FileDataRepo
) {
    // Iterates a null-free copy of the list, so appending to targetDoc.aiFileList below cannot
    // disturb the loop even if both lists are the same.
    val fileList = ArrayList(aiFileList.copyWithoutNulls())
    val isSavedDocument = targetDoc.docId > 0
    // Source documents are looked up by each page's dirPath. Pages with no matching document add
    // nothing, and targetDoc is always included.
    val allAffectedDocs = fileList.mapNotNull { aiFile ->
        repo.findDocumentByPath(aiFile.dirPath)
    } + targetDoc
    val uniqueDocs = allAffectedDocs.distinctBy { doc -> doc.relativePath }
    // Keep timestamps strictly increasing
    var baseTime = System.currentTimeMillis()
    val lastTimestamp = MonotonicClock.lastTimestamp
    if (baseTime > lastTimestamp) {
        MonotonicClock.lastTimestamp = baseTime
    } else {
        baseTime = lastTimestamp + 1L
        MonotonicClock.lastTimestamp = baseTime
    }
    val nowTime = nextTimestampForDocuments(baseTime, *uniqueDocs.toTypedArray())
    var modified = false
    for ((index, aiFile) in fileList.withIndex()) {
        progressListener?.onProgress(index + 1, fileList.size)
        var nextTimestamp = System.currentTimeMillis()
        val previousTimestamp = MonotonicClock.lastTimestamp
        if (nextTimestamp > previousTimestamp) {
            MonotonicClock.lastTimestamp = nextTimestamp
        } else {
            nextTimestamp = previousTimestamp + 1L
            MonotonicClock.lastTimestamp = nextTimestamp
        }
        val copyAiFile = aiFile.deepCopy()
        copyAiFile.fileId = 0L
        copyAiFile.dirPath = targetDoc.relativePath
        copyAiFile.fileName = nextTimestamp.toString()
        copyAiFile.lastEditTime = nowTime
        // New pages go after the current ones. With 4 pages in the target, the copies get 4, 5 and
        // so on, since each successful copy grows the list. A failed copy leaves the next order
        // unchanged.
        copyAiFile.pageOrder = targetDoc.aiFileList.size
        FileUtils.copyFile(aiFile.getFilePath(context), copyAiFile.getFilePath(context))
        var success = true
        try {
            copyAiFile.generateUuidIfEmpty()
            val newId = repo.fileDao.insert(copyAiFile)
            copyAiFile.fileId = newId
        } catch (e: Throwable) {
            ErrorLogger.logError("fdrcaat2", e)
            success = false
            // The row was not saved, so the copied file is deleted and the page is not listed.
            runCatching {
                FileUtils.deleteRecursively(File(copyAiFile.getFilePath(context)))
            }
        }
        if (success) {
            targetDoc.aiFileList.add(copyAiFile)
            repo.aiFiles.add(copyAiFile)
            modified = true
        }
    }
    if (modified) {
        if (isSavedDocument) {
            repo.documentDao.update(targetDoc.copy(lastEditTime = nowTime))
        }
        targetDoc.lastEditTime = nowTime
        if (isSavedDocument) {
            repo.updateDocumentFolder(targetDoc)
            repo.scheduleDocumentSync(context, targetDoc)
        }
    }
}
