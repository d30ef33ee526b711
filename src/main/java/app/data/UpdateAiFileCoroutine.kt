/*
 * Writes a file's new edit time to the file table, then copies it into both in-memory objects. It
 * then touches the owning document, refreshes that document's folder and schedules it for sync. A
 * failed file update is logged under "fdruafi" and stops everything. Later failures are logged
 * under "fdruafi2" and do not block the sync scheduling.
 */
package app.data

import ai.file.model.AiDocument
import ai.file.model.AiFile
import app.ellelor.FileDao
import app.log.ErrorLogger

fun updateAiFileCoroutine(repo: FileDataRepo, file: AiFile, editTime: Long, sourceFile: AiFile) {
    try {
        val dao: FileDao = repo.fileDao
        // Uses update rather than insert. A copy is written so the caller's objects change only
        // after it succeeds.
        dao.update(file.copy(lastEditTime = editTime))
    } catch (e: Throwable) {
        ErrorLogger.logError("fdruafi", e)
        return
    }
    file.lastEditTime = editTime
    sourceFile.lastEditTime = editTime

    // Set once the owning document is found; it is scheduled for sync even if the folder update fails
    var relevantDoc: AiDocument? = null

    try {
        // A null result means no folder update and no sync. If this call throws, the outer catch
        // logs it and relevantDoc stays null.
        val docResultFromTouch: AiDocument? = repo.touchDocument(file)

        if (docResultFromTouch != null) {
            val doc: AiDocument = docResultFromTouch
            relevantDoc = doc

            try {
                repo.updateDocumentFolder(doc)
            } catch (e: Throwable) {
                ErrorLogger.logError("fdruafi2", e)
            }
        }
    } catch (e: Throwable) {
        ErrorLogger.logError("fdruafi2", e)
    }

    if (relevantDoc != null) {
        repo.scheduleDocumentSync(repo.context, relevantDoc)
    }
}
