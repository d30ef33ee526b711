/*
 * Writes a copy of the document with the new edit time. Only after that succeeds does it update
 * both in-memory objects, refresh the document's folder and schedule a sync. A failed insert is
 * logged under "fdriad" and stops everything.
 */
package app.data

import ai.file.model.AiDocument
import app.log.ErrorLogger

fun updateAiDocumentCoroutine(repo: FileDataRepo, document: AiDocument, editTime: Long, sourceDocument: AiDocument) {
    try {
        // A copy is inserted so the caller's objects keep their old time if the insert throws.
        repo.documentDao.insert(document.copy(lastEditTime = editTime))
    } catch (e: Throwable) {
        ErrorLogger.logError("fdriad", e)
        return
    }
    document.lastEditTime = editTime
    sourceDocument.lastEditTime = editTime
    repo.updateDocumentFolder(document)
    repo.scheduleDocumentSync(repo.context, document)
}
