/*
 * Adds a new page file to a document, named after the current monotonic time and saved through the
 * file DAO. It then appends the file to the document's page list and to the repository's in-memory
 * file list.
 */
package app.data

import ai.file.model.AiDocument
import ai.file.model.AiFile
import app.editdata.FilterData
import app.log.ErrorLogger
import document.FileKind
import app.time.MonotonicClock

/**
 * Coroutine equivalent of [FileDataRepo.generateAiFileToAiDocument].
 */
suspend fun generateAiFileToAiDocument(repo: FileDataRepo, aiDocument: AiDocument): AiFile {
    val timestamp: Long = MonotonicClock.nowMillis()
    val generatedFilename = timestamp.toString()
    val aiFile: AiFile = AiFile()
    aiFile.fileId = 0L
    aiFile.dirPath = aiDocument.getRelativePath()
    aiFile.fileName = generatedFilename
    aiFile.lastEditTime = timestamp
    aiFile.createTime = timestamp
    aiFile.aiFileType = FileKind.DOC
    // Uses the current page count as the index, so a document with 3 pages gets page 3 and the new
    // page goes last.
    aiFile.pageOrder = aiDocument.aiFileList.size
    aiFile.filterData = FilterData()
    try {
        aiFile.generateUuidIfEmpty()
        val addId: Long = repo.fileDao.insert(aiFile)
        aiFile.fileId = addId
    } catch (t: Throwable) {
        // If the insert fails, the file keeps fileId 0 but is still added to both lists.
        ErrorLogger.logError("fdrcaat2", t)
    }
    aiDocument.aiFileList.add(aiFile)
    repo.aiFiles.add(aiFile)
    return aiFile
}
