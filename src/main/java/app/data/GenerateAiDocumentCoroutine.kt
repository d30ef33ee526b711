package app.data

import ai.file.model.AiDocument
import ai.file.model.AiFile
import app.editdata.FilterData
import app.log.ErrorLogger
import document.FileKind

/**
 * Coroutine equivalent of [FileDataRepo.generateAiFileToAiDocument].
 */
suspend fun generateAiFileToAiDocument(repo: FileDataRepo, aiDocument: AiDocument): AiFile {
    // One timestamp serves as the file name, edit time and create time.
    val timestamp: Long = nextMonotonicTimestamp()
    val generatedFilename = timestamp.toString()
    val aiFile: AiFile = AiFile()
    aiFile.setFileId(0L)
    aiFile.setDirPath(aiDocument.getRelativePath())
    aiFile.setFileName(generatedFilename)
    aiFile.setLastEditTime(timestamp)
    aiFile.setCreateTime(timestamp)
    aiFile.setAiFileType(FileKind.DOC)
    // Appends after existing pages: with 3 files the new one gets order 3.
    aiFile.setPageOrder(aiDocument.getAiFileList().size)
    aiFile.setFilterData(FilterData())
    try {
        aiFile.generateUuidIfEmpty()
        val addId: Long = repo.getFileDao().insert(aiFile)
        aiFile.setFileId(addId)
    } catch (t: Throwable) {
        // On insert failure the file keeps ID 0 but is still added to both lists.
        ErrorLogger.logError("fdrcaat2", t)
    }
    aiDocument.getAiFileList().add(aiFile)
    repo.getAiFiles().add(aiFile)
    return aiFile
}
