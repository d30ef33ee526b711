/*
 * Inserts a copy of the document with sharedTag "1" and then marks both in-memory objects. If the
 * insert throws, the error is logged under "fdriad" and swallowed, and the objects keep their old
 * tag.
 */
package app.data

import ai.file.model.AiDocument
import app.log.ErrorLogger

fun updateAiDocumentSharedTagCoroutine(repo: FileDataRepo, document: AiDocument, sourceDocument: AiDocument) {
    try {
        val dao = repo.documentDao
        dao.insert(document.copy(sharedTag = "1"))
        document.sharedTag = "1"
        sourceDocument.sharedTag = "1"
    } catch (e: Throwable) {
        ErrorLogger.logError("fdriad", e)
    }
}
