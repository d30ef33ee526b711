/*
 * Applies cloud pull deletes to the local database, turning each into a FileResult. A delete with
 * no local row is skipped, and one blocked by a failed check becomes Failed. Every change is
 * checked afterwards by re-reading the DAOs. Coroutine cancellation passes through unchanged.
 */
package app.sync7

import ai.file.model.AiDocument
import ai.file.model.AiFile
import app.data.SyncTrigger
import app.sync.result.FileResult
import app.sync.result.FilterType
import app.sync5.PullDelete
import java.util.concurrent.CancellationException

// Documents are handled before folders; the document counter is bumped when anything was removed.
suspend fun applyDeleteLocked(holder: LocalRecordManager, folderDeletes: List<PullDelete>, documentDeletes: List<PullDelete>) = run {
    // The repository must be initialised before its in-memory path lookups are used.
    holder.fileDataRepo.awaitInitialized()
    // Documents go first, so a folder whose documents are also in this batch can pass the
    // live-document check in deleteFolder.
    documentDeletes.sortedWith(SortedKeyComparator<PullDelete>()).map { deleteDocument(holder, it) } + folderDeletes.sortedWith(SortedKeyComparatorAlt<PullDelete>()).map { deleteFolder(holder, it) }
}.also { results -> if (results.any { it is FileResult.Success }) SyncTrigger.bumpCounter(SyncTrigger.documentDirtyCounter) }

private suspend fun deleteDocument(holder: LocalRecordManager, delete: PullDelete): FileResult {
    val uuid = delete.uuid
    // A uuid with no local row is reported as skipped, not failed, so it does not trigger the
    // counter bump.
    val found = holder.database.getDocDao().getAll().find { it.docUuid == uuid } ?: return FileResult.SkippedMissing(uuid, FilterType.DOCUMENT)

    // The repository's in-memory document at the same path is preferred, with the database row as
    // fallback.
    val row = holder.fileDataRepo.findDocumentByPath(found.relativePath) ?: found
    // The file list is reloaded from the database so the edit-time check sees every stored file
    // under the document.
    row.aiFileList = ArrayList(holder.database.getFileDao().getByDirPath(row.relativePath))
    val rel = row.relativePath
    return try {
        // For example, a document edited at 100 with files at 150 and 120 gives 150. With no
        // files, Long.MIN_VALUE leaves the document time.
        val localMtime = maxOf(row.lastEditTime, row.aiFileList.maxOfOrNull { it.lastEditTime } ?: Long.MIN_VALUE)
        // The comparison is strict, so a trash time of 150 against a local time of 150 is blocked.
        // The IllegalStateException becomes Failed below.
        check(delete.trashTimeMillis > localMtime) { "sync3 local document delete blocked by newer local edit: $uuid cloudTrash=${delete.trashTimeMillis} localMtime=$localMtime" }

        deleteDocumentObject(holder, row)

        holder.fileDataRepo.removeDocumentsByPath(setOf(uuid))
        check(!hasRemainingRows(holder, uuid, rel)) { "sync3 local document delete left rows: $uuid" }
        FileResult.Success(uuid, FilterType.DOCUMENT)
    } catch (e: Exception) {
        // Rethrown so cancellation propagates instead of being recorded as a failed delete.
        if (e is CancellationException) {
            throw e
        }
        // A null message is recorded as an empty string.
        FileResult.Failed(uuid, e.javaClass.name, e.message.orEmpty(), FilterType.DOCUMENT)
    }
}

private suspend fun deleteDocumentObject(holder: LocalRecordManager, document: AiDocument) {
    // The document moves to its parent folder, or to the root when no folder exists at its
    // dirPath.
    val parent = holder.fileDataRepo.findFolderByPath(document.dirPath) ?: holder.fileDataRepo.rootFolder
    holder.fileDataRepo.moveFilesToFolder(holder.appContext, parent, listOf(document), false)
    check(!hasRemainingRows(holder, document.docUuid, document.relativePath)) { "sync3 local document delete left rows: ${document.docUuid}" }
}

private suspend fun deleteFolder(holder: LocalRecordManager, delete: PullDelete): FileResult {
    val uuid = delete.uuid
    val folder = holder.database.getFolderDao().getAllFolders().find { it.folderUuid == uuid } ?: return FileResult.SkippedMissing(uuid, FilterType.FOLDER)

    val path = folder.getPath()
    return try {
        // Only the folder's own edit time is compared, not the edit times of its descendants.
        check(delete.trashTimeMillis > folder.lastEditTime) { "sync3 local folder delete blocked by newer local edit: $uuid cloudTrash=${delete.trashTimeMillis} localMtime=${folder.lastEditTime}" }

        val docs = collectDocsUnder(holder, path)
        // The check counts documents directly in the folder or at any depth below it.
        check(docs.isEmpty()) { "sync3 local folder delete blocked by live docs: $uuid docs=${joinDocNames(docs)}" }

        val files = collectFilesUnder(holder, path)
        check(files.isEmpty()) { "sync3 local folder delete blocked by live files: $uuid files=${files.size}" }

        // Deepest folders first
        val folders = collectFoldersUnder(holder, uuid, path).sortedWith(LocalDeleteComparator(0))
        // The list includes the target folder itself (matched by uuid) plus every folder beneath
        // it.
        folders.forEach { row ->
            val local = holder.fileDataRepo.findFolderByPath(row.getPath()) ?: row
            check(local.aiDocumentList.isEmpty()) { "sync3 local folder delete blocked by memory docs: ${local.folderUuid} docs=${local.aiDocumentList.size}" }
            // melbeNoList is emptied before the merge. Deeper folders were already merged earlier
            // in this loop.
            local.melbeNoList.clear()
            val parent = holder.fileDataRepo.findFolderByPath(local.dirPath) ?: holder.fileDataRepo.rootFolder
            holder.fileDataRepo.mergeFolders(holder.appContext, parent, local, false, false)
        }
        check(!hasAnyLiveEntries(holder, uuid, path)) { "sync3 local folder delete left rows: $uuid" }
        FileResult.Success(uuid, FilterType.FOLDER)
    } catch (e: Exception) {
        if (e is CancellationException) {
            throw e
        }
        FileResult.Failed(uuid, e.javaClass.name, e.message.orEmpty(), FilterType.FOLDER)
    }
}

/**
 * Documents without a uuid are shown by relative path. Sorting keeps the message stable.
 */
private fun joinDocNames(docs: List<AiDocument>) = docs.map { it.docUuid.ifEmpty { it.relativePath } }.sorted().joinToString(prefix = "[", postfix = "]")

/**
 * True while a document row with the uuid exists or any file row is still stored under rel.
 */
private fun hasRemainingRows(holder: LocalRecordManager, uuid: String, rel: String): Boolean = holder.database.getDocDao().getAll().any { it.docUuid == uuid } || holder.database.getFileDao().getByDirPath(rel).isNotEmpty()

private fun collectDocsUnder(holder: LocalRecordManager, path: String): List<AiDocument> = holder.database.getDocDao().getAll().filter { it.dirPath == path || it.dirPath.isUnderPath(path) }

private fun collectFilesUnder(holder: LocalRecordManager, path: String): List<AiFile> = holder.database.getFileDao().getAll().filter { it.dirPath == path || it.dirPath.isUnderPath(path) }

/**
 * For path "/a", a folder "/a/b" matches by dirPath equality, and "/a/b/c" matches because its
 * dirPath "/a/b" is under "/a".
 */
private fun collectFoldersUnder(holder: LocalRecordManager, uuid: String, path: String) = holder.database.getFolderDao().getAllFolders().filter { it.folderUuid == uuid || it.dirPath == path || it.dirPath.isUnderPath(path) || it.getPath().isUnderPath(path) }

/**
 * The added slash keeps "/ab" from counting as under "/a".
 */
private fun String.isUnderPath(path: String) = startsWith("$path/")

/**
 * Re-reads all three tables. It returns true if the folder row remains, any folder is below the
 * path, any document is in or below it, or any file is below it.
 */
private fun hasAnyLiveEntries(holder: LocalRecordManager, uuid: String, path: String): Boolean {
    val folders = holder.database.getFolderDao().getAllFolders()
    return folders.any { it.folderUuid == uuid } || folders.any {
        it.dirPath.isUnderPath(path) || it.getPath().isUnderPath(path)
    } || holder.database.getDocDao().getAll().any {
        it.dirPath == path || it.dirPath.isUnderPath(path)
    } || holder.database.getFileDao().getAll().any {
        it.dirPath.isUnderPath(path)
    }
}
