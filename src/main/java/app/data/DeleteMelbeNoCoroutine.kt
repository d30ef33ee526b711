/*
 * Deletes a folder in a fixed order. It first gathers every document UUID beneath the folder and
 * passes them to the sync trigger. It then hands each subfolder and the folder's documents to the
 * repository's merge and move calls. Next it detaches the folder from its parent and from the
 * in-memory folder list, and deletes its database row and its directory. Finally, if requested, it
 * removes the local documents for the gathered UUIDs.
 */
package app.data

import ai.file.model.MelbeNo
import android.content.Context
import app.language.FileUtils
import app.log.ErrorLogger
import java.io.File

/**
 * Coroutine equivalent of [FileDataRepo.deleteMelbeNo].
 */
suspend fun deleteMelbeNo(
    repo: FileDataRepo,
    context: Context,
    folder: MelbeNo,
    localOnly: Boolean,
    parentFolder: MelbeNo,
    deleteLocalFiles: Boolean
) {
    // Walks the whole subtree before any merge or move runs, and the set keeps a repeated UUID
    // only once.
    val uuidsToSync = buildSet<String> {
        collectFileNames(this, folder)
    }
    SyncTrigger.syncPendingUuids(LinkedHashSet(uuidsToSync))

    for (folder2 in folder.melbeNoList) {
        repo.mergeFolders(context, folder, folder2, localOnly, false)
    }

    val docs = folder.aiDocumentList.copyWithoutNulls()
    repo.moveFilesToFolder(context, folder, docs, false)

    // Remove the folder from the parent
    val parentFolders = parentFolder.melbeNoList.copyWithoutNulls()
    val filtered = ArrayList<MelbeNo>()
    for (f in parentFolders) {
        // Matching is by folderId, so every entry with that id is dropped, not only this instance.
        if (f.folderId == folder.folderId) continue
        filtered.add(f)
    }
    parentFolder.melbeNoList = filtered

    // Remove from in-memory tracking list
    var foundInList: MelbeNo? = null
    val allFolders = repo.aiFolders.copyWithoutNulls()
    for (f in allFolders) {
        if (f.folderId == folder.folderId) {
            foundInList = f
            // Only the first entry with a matching id is removed from the repository's list.
            break
        }
    }
    if (foundInList != null) {
        repo.aiFolders.remove(foundInList)
    }

    // Delete from Room
    try {
        repo.folderDao.deleteFolder(folder)
    } catch (t: Throwable) {
        // A failed Room delete is only logged, and the directory on disk is still deleted.
        ErrorLogger.logError("fdrdaf", t)
    }

    val folderToDeleteFile = File(folder.getFullPath(context))
    FileUtils.deleteRecursively(folderToDeleteFile)

    if (deleteLocalFiles) {
        // Uses the UUIDs gathered at the start, before the subtree was merged or moved.
        FileDataRepo.removeDocuments(context, uuidsToSync)
    }
}

private fun collectFileNames(files: MutableSet<String>, folder: MelbeNo) {
    val docs = folder.aiDocumentList.copyWithoutNulls()
    for (doc in docs) {
        files.add(doc.docUuid)
    }
    val folders = folder.melbeNoList.copyWithoutNulls()
    for (f in folders) {
        collectFileNames(files, f)
    }
}
