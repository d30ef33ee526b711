/*
 * Moves a folder under another folder, both on disk and in the repository's in-memory tree, then
 * persists the affected records. First the directory is renamed. Next one shared edit timestamp is
 * stamped on the moved folder and its old and new parents. Every folder, document and file path
 * under the old prefix is then rewritten, and everything under the new prefix is written in a
 * single Room transaction. Last, the parents' child lists are patched and the folder's files are
 * synced. Paths must be rewritten before the stale lists are filtered, because those filters match
 * on the new prefix.
 */
package app.data

import ai.file.model.MelbeNo
import android.content.Context
import pdf.scanner.scannerapp.free.pdfscanner.data.db.AppDatabase
import androidx.room.withTransaction
import app.time.MonotonicClock
import java.io.File

internal class MoveFolderCoroutine(
    private val sourceFolder: MelbeNo,
    private val targetFolder: MelbeNo,
    private val repo: FileDataRepo,
    private val context: Context
) {
    private var existingTarget: MelbeNo? = null

    suspend fun run(
    ) {
        val sourcePath = sourceFolder.getPath()
        val targetPath = targetFolder.getPath()
        // The move is a no-op when the folder's parent path already equals the target's path.
        if (sourceFolder.dirPath == targetPath) return

        // This looks up the folder at the source's current parent path, which is its old parent.
        // It is used later to stamp the time and to drop the source from that parent's children.
        existingTarget = repo.findFolderByPath(sourceFolder.dirPath)

        val currentParent = sourceFolder.getFullPath(context)
        val oldDir = File(currentParent)
        val newDir = File("${context.filesDir}/$targetPath/${sourceFolder.fileName}")

        // A missing source directory skips the disk move but still updates the records. A failed
        // rename throws before any record changes.
        if (oldDir.exists()) {
            newDir.parentFile?.mkdirs()
            if (!oldDir.renameTo(newDir)) {
                error("move folder failed: ${sourceFolder.folderUuid}")
            }
        }

        val now = MonotonicClock.nowMillis()
        val timestamps = ArrayList<Long>()
        // One candidate comes from the moved folder and one from each parent that is not new. The
        // largest becomes the common lastEditTime. The list always holds at least one entry, so
        // the `now` fallback is only a guard.
        timestamps.add(nextTimestampForFolder(now, sourceFolder))
        existingTarget
            ?.takeUnless { it.isNew() }
            ?.let { nextTimestampForFolder(now, it) }
            ?.let(timestamps::add)
        targetFolder
            .takeUnless { it.isNew() }
            ?.let { nextTimestampForFolder(now, it) }
            ?.let(timestamps::add)
        val nextTimestamp = timestamps.maxOrNull() ?: now

        sourceFolder.dirPath = targetPath
        sourceFolder.lastEditTime = nextTimestamp
        existingTarget?.takeUnless { it.isNew() }?.let { it.lastEditTime = nextTimestamp }
        targetFolder.takeUnless { it.isNew() }?.let { it.lastEditTime = nextTimestamp }

        // The new path is recomputed after dirPath changes. For example, moving "a/b" into "c"
        // gives "c/b".
        val newPath = sourceFolder.getPath()
        // Rewrite the path prefix of everything that lived under the moved folder
        if (sourcePath != newPath) {
            repo.aiFolders.forEach { folder ->
                when {
                    folder.dirPath == sourcePath -> folder.dirPath = newPath
                    // The trailing slash keeps the sibling "a/bc" from matching "a/b". For
                    // "a/b/x", substring(3) is "/x", so the result is "c/b/x".
                    folder.dirPath.startsWith("$sourcePath/") -> {
                        folder.dirPath = newPath + folder.dirPath.substring(sourcePath.length)
                    }
                }
            }
            repo.aiDocuments.forEach { document ->
                when {
                    document.dirPath == sourcePath -> document.dirPath = newPath
                    document.dirPath.startsWith("$sourcePath/") -> {
                        document.dirPath = newPath + document.dirPath.substring(sourcePath.length)
                    }
                }
            }
            repo.aiFiles.forEach { file ->
                when {
                    file.dirPath == sourcePath -> file.dirPath = newPath
                    file.dirPath.startsWith("$sourcePath/") -> {
                        file.dirPath = newPath + file.dirPath.substring(sourcePath.length)
                    }
                }
            }
        }

        // Both parents are placed first, so distinctBy, which keeps the first item per folderId,
        // retains those entries over any duplicate found in the list.
        val staleFolders = repo.aiFolders.copyWithoutNulls()
            .filter { it.dirPath == newPath || it.dirPath.startsWith("$newPath/") || it === sourceFolder }
            .let { folders ->
                buildList {
                    existingTarget?.takeUnless { it.isNew() }?.let(::add)
                    targetFolder.takeUnless { it.isNew() }?.let(::add)
                    addAll(folders)
                }
            }
            .distinctBy { it.folderId }
        val staleDocs = repo.aiDocuments.copyWithoutNulls()
            .filter { it.dirPath == newPath || it.dirPath.startsWith("$newPath/") }
        val staleFiles = repo.aiFiles.copyWithoutNulls()
            .filter { it.dirPath == newPath || it.dirPath.startsWith("$newPath/") }

        // All database writes share one transaction, so they commit or fail together.
        AppDatabase.getInstance(context).withTransaction {
            if (staleFolders.isNotEmpty()) {
                repo.folderDao.upsertFolders(ArrayList(staleFolders))
            }
            if (staleDocs.isNotEmpty()) {
                repo.documentDao.findByIds(ArrayList(staleDocs))
            }
            if (staleFiles.isNotEmpty()) {
                repo.fileDao.findByIds(staleFiles)
            }
        }

        // The moved folder is dropped from its old parent's in-memory children.
        existingTarget?.let { source ->
            val children = source.melbeNoList.copyWithoutNulls()
                .filterNot { it.folderId == sourceFolder.folderId }
            source.melbeNoList = ArrayList(children)
        }

        val targetChildren = targetFolder.melbeNoList.copyWithoutNulls()
        // The folder is appended to the target's children only when it is not already there, which
        // avoids duplicates.
        if (targetChildren.isEmpty() || targetChildren.none { it.folderId == sourceFolder.folderId }) {
            targetFolder.melbeNoList.add(sourceFolder)
        }

        // The sync runs last, after the tree and paths reflect the move.
        repo.syncFolderFiles(context, sourceFolder)
    }
}
