/*
 * Deletes pages from a document. A null or empty list does nothing. Pages are matched by fileId
 * and removed from the document's list and the repository's list. Their database rows and their
 * directories on disk are then deleted. When deleteFilesFromDisk is set, the remaining pages are
 * renumbered to their positions and written back. When removeDocument is set, the document is
 * upserted, its folder is updated, and it is removed by its uuid.
 */
package app.data

import ai.file.model.AiDocument
import ai.file.model.AiFile
import android.content.Context
import app.language.FileUtils
import app.log.ErrorLogger
import java.io.File

internal class DeleteAiFile(
    private val files: List<AiFile>?,
    private val document: AiDocument,
    private val repository: FileDataRepo,
    private val context: Context,
    private val deleteFilesFromDisk: Boolean,
    private val removeDocument: Boolean
) {
    suspend fun run() {
        if (files == null) {
            return
        }
        if (files.isEmpty()) {
            return
        }
        val safeFiles = files.copyWithoutNulls()
        val filesToDelete = safeFiles.copyWithoutNulls()
        val deletedIds = filesToDelete.map { it.fileId }.toHashSet()
        val pageFiles = document.aiFileList.copyWithoutNulls()
        // Filtering by a hash set of fileIds removes every page that shares an id with a deleted
        // page.
        document.aiFileList = pageFiles.filterNotTo(ArrayList<AiFile>()) { file -> deletedIds.contains(file.fileId) }

        repository.aiFiles = repository.aiFiles.filterNotTo(ArrayList<AiFile>()) { deletedFile ->
            safeFiles.any { it.fileId == deletedFile.fileId }
        }

        val fileDao = repository.fileDao
        // This call has no try block, so an error here ends run after both in-memory lists have
        // already been pruned.
        fileDao.deleteAll(safeFiles)
        safeFiles.forEach { file ->
            val filePath = file.getFilePath(context)
            val fileDirectory = File(filePath)
            FileUtils.deleteRecursively(fileDirectory)
        }

        if (deleteFilesFromDisk) {
            val toUpdate = ArrayList<AiFile>()
            // This local list replaces the constructor's `files` within this block.
            val files = document.resolvedAiFiles
            files.forEachIndexed { index, file ->
                if (index != file.pageOrder) {
                    file.pageOrder = index
                    toUpdate.add(file)
                }
            }
            try {
                // The write runs even when no page changed order, and a failure is only logged.
                fileDao.insertAll(toUpdate)
            } catch (e: Throwable) {
                ErrorLogger.logError("fdrdafi", e)
            }
        }

        if (removeDocument) {
            // The document is saved and its folder updated before it is removed by its uuid.
            repository.upsertDocument(document)
            repository.updateDocumentFolder(document)
            FileDataRepo.removeDocuments(
                context = context,
                uuids = setOf(document.docUuid)
            )
        }
    }
}
