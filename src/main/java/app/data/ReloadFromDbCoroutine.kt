/*
 * Rebuilds the repository's in-memory tree from the database. It loads every folder, document and
 * file, then clears their child lists so stale links do not survive. Folders and documents are
 * linked to parents by matching dirPath, and any entry whose directory is missing on disk is left
 * out. The flat lists are then published back to the repository, with root prepended to the
 * folders.
 */
package app.data

import ai.file.model.AiDocument
import ai.file.model.MelbeNo
import android.content.Context
import java.io.File

private class ReloadFromDbCoroutine(
    private val repo: FileDataRepo,
    private val context: Context
) {
    fun run(
    ) {
        val folders = repo.folderDao.getAll()
        val docs = repo.documentDao.getAll()
        val files = repo.fileDao.getAll()

        folders.forEach {
            it.melbeNoList.clear()
            it.aiDocumentList.clear()
        }
        docs.forEach {
            it.aiFileList.clear()
        }

        val root = repo.rootFolder
        val rootPath = root.path
        val folderMap = folders.associateBy { it.path }
        val rootFolders = ArrayList<MelbeNo>()
        // Items are ordered by slash count and then by path. Each parent therefore receives its
        // children in path order; for example, "a" comes before "a/b".
        folders.sortedWith(compareBy({ it.path.count { ch -> ch == '/' } }, { it.path }))
            .forEach { folder ->
                if (!File(folder.getFullPath(context)).exists()) return@forEach
                if (folder.dirPath == rootPath) {
                    rootFolders.add(folder)
                } else {
                    // A folder whose parent path has no folder in the map is left unattached.
                    folderMap[folder.dirPath]?.melbeNoList?.add(folder)
                }
            }

        val filesByDir = files.groupBy { it.dirPath }
        val rootDocs = ArrayList<AiDocument>()
        docs.forEach { doc ->
            if (!File(doc.getFullPath(context)).exists()) return@forEach
            // Files are matched to a document by comparing the file's dirPath with the document's
            // relativePath.
            val docFiles = filesByDir[doc.relativePath].orEmpty()
            val existFiles = docFiles.filter { File(it.getFilePath(context)).exists() }
            doc.aiFileList.addAll(existFiles)
            // A document is attached to the tree only when hasPendingFiles accepts its existing
            // files. Every document still goes into the flat list.
            if (FileDataRepo.hasPendingFiles(context, existFiles)) {
                if (doc.dirPath == rootPath) {
                    rootDocs.add(doc)
                } else {
                    folderMap[doc.dirPath]?.aiDocumentList?.add(doc)
                }
            }
        }

        root.melbeNoList = rootFolders
        root.aiDocumentList = rootDocs

        val folderList = ArrayList<MelbeNo>(folders.size + 1)
        folderList.add(root)
        folderList.addAll(folders)

        repo.aiFolders = folderList
        repo.aiDocuments = ArrayList(docs)
        repo.aiFiles = ArrayList(files)
    }
}
