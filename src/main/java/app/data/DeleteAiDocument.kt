/*
 * Deletes a list of documents everywhere they are kept. The documents and their pages are first
 * passed through copyWithoutNulls. The document uuids go to SyncTrigger, and each document's pages
 * are moved with moveDocumentPagesDefault. The documents are then removed from the folder, the
 * repository list and the database. Their directories are deleted and their page lists are
 * cleared. When deleteFiles is set, the documents are also removed by uuid.
 */
package app.data

import ai.file.model.AiDocument
import ai.file.model.MelbeNo
import android.content.Context
import app.language.FileUtils
import app.log.ErrorLogger
import java.io.File

internal class DeleteAiDocument(
    private val documentsToDelete: List<AiDocument>,
    private val repository: FileDataRepo,
    private val context: Context,
    private val folder: MelbeNo,
    private val deleteFiles: Boolean
) {
    suspend fun run() {
        // An empty list returns before any sync, database or disk work.
        if (documentsToDelete.isEmpty()) {
            return
        }
        val uniqueDocuments = documentsToDelete.copyWithoutNulls()
        // The insertion-ordered set drops repeated uuids and is used again for the removal at the
        // end.
        val removedUuids = uniqueDocuments.mapTo(linkedSetOf()) { it.docUuid }
        SyncTrigger.syncPendingUuids(removedUuids)
        for (document in uniqueDocuments) {
            val documentPages = document.aiFileList.copyWithoutNulls()
            repository.moveDocumentPagesDefault(context, document, documentPages)
        }

        folder.removeAiDocuments(uniqueDocuments)
        // Matching is by docId, so any repository entry that shares a docId with a deleted
        // document is dropped.
        repository.aiDocuments = repository.aiDocuments.filterNotTo(ArrayList<AiDocument>()) { remaining ->
            uniqueDocuments.any { it.docId == remaining.docId }
        }
        try {
            repository.documentDao.deleteAll(uniqueDocuments)
        } catch (e: Throwable) {
            // A database failure is only logged, and the directories are still deleted.
            ErrorLogger.logError("fdrdat", e)
        }
        uniqueDocuments.forEach { document ->
            val documentPath = document.getFullPath(context)
            val documentDir = File(documentPath)
            FileUtils.deleteRecursively(documentDir)
        }
        uniqueDocuments.forEach { document ->
            document.aiFileList.clear()
        }
        if (deleteFiles) {
            FileDataRepo.removeDocuments(context, removedUuids)
        }
    }
}
