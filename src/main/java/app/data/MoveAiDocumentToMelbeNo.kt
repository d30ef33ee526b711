/*
 * Moves documents into a target folder. For each document, it renames the file on disk, picks an
 * edit time and rewrites the page paths. It then saves the document, its pages and both folders in
 * one Room transaction and updates the in-memory folder lists. Documents that finished are always
 * handed to a sync request in the finally block, even when a later document throws.
 */
package app.data

import ai.file.model.AiDocument
import ai.file.model.MelbeNo
import android.content.Context
import androidx.room.withTransaction
import app.time.MonotonicClock
import java.io.File
import pdf.scanner.scannerapp.free.pdfscanner.data.db.AppDatabase

suspend fun FileDataRepo.moveAiDocumentToMelbeNo(documentList: ArrayList<AiDocument>, folder : MelbeNo, context: Context){
    val targetDirPath = folder.getPath()
    val changed = linkedSetOf<String>()
    val changedFolders = linkedSetOf<String>()
    var hasCloudChange = false
    try {
        documentList.copyWithoutNulls().forEach { document ->
            if (document.dirPath == targetDirPath) return@forEach
            val oldFolder = findFolderByPath(document.dirPath)
            val oldRelativePath = document.relativePath
            val sourceFile = File(document.getFullPath(context))
            val targetFile = File("${context.filesDir}/${targetDirPath}/${document.fileName}")
            // If the source file is missing, no rename is attempted, but the records are still
            // moved.
            if (sourceFile.exists()) {
                targetFile.parentFile?.mkdirs()
                // A failed rename throws IllegalStateException and stops the loop; documents moved
                // before it still reach the sync in finally.
                if (!sourceFile.renameTo(targetFile)) {
                    error("move document failed: ${document.docUuid}")
                }
            }

            // Candidates come from the document and from each old or target folder that is not
            // new; the largest wins, so candidates 100, 105 and 103 give 105.
            var targetTime = MonotonicClock.nowMillis()
            // 取各候选编辑时间中的最大值
            val candidateTimes = buildList {
                add(nextTimestampForDocuments(targetTime, document))
                oldFolder?.takeUnless { it.isNew() }?.let { add(nextTimestampForFolder(targetTime, it)) }
                folder.takeUnless { it.isNew() }?.let { add(nextTimestampForFolder(targetTime, it)) }
            }
            candidateTimes.maxOrNull()?.let { targetTime = it }
            document.dirPath = targetDirPath
            document.lastEditTime = targetTime
            // This is read after dirPath changes, so it holds the new path that replaces the old
            // page paths.
            val newRelativePath = document.relativePath
            document.aiFileList.copyWithoutNulls().forEach { page ->
                if (page.dirPath == oldRelativePath) page.dirPath = newRelativePath
            }
            // The repo-wide page list is rewritten too, so cached pages outside the document list
            // match the new path.
            aiFiles.copyWithoutNulls().forEach { page ->
                if (page.dirPath == oldRelativePath) {
                    page.dirPath = newRelativePath
                }
            }
            // A folderId of -1 marks a folder whose time is not set and which is not written
            // below.
            if (folder.folderId != -1L) folder.lastEditTime = targetTime
            if (oldFolder != null && oldFolder.folderId != -1L) oldFolder.lastEditTime = targetTime
            val db = AppDatabase.getInstance(context)
            // The document, its pages and both folders are written together, so a failure leaves
            // none of them half-saved.
            db.withTransaction {
                documentDao.insert(document)
                val pages = document.aiFileList.copyWithoutNulls()
                if (pages.isNotEmpty()) fileDao.upsert(pages)
                if (folder.folderId != -1L) folderDao.insertFolder(folder)
                if (oldFolder != null && oldFolder.folderId != -1L) {
                    folderDao.insertFolder(oldFolder)
                }
            }

            if (oldFolder != null) {
                oldFolder.aiDocumentList =
                    oldFolder.aiDocumentList.copyWithoutNulls().filterTo(ArrayList()) { it.docId != document.docId }
            }
            changed.add(document.docUuid)
            // This check keeps the target list free of duplicate entries for the same docId.
            if (folder.aiDocumentList.copyWithoutNulls().none { it.docId == document.docId }) {
                folder.aiDocumentList.add(document)
            }
            if (oldFolder != null && !oldFolder.isNew()) changedFolders.add(oldFolder.folderUuid)
            if (!folder.isNew()) changedFolders.add(folder.folderUuid)
            // Folder sync is requested when any moved document has an uploadTimestamp above zero.
            hasCloudChange = hasCloudChange || document.uploadTimestamp > 0L
        }
    } finally {
        if (changed.isNotEmpty()) SyncTrigger.markLocalEditAndSync(
            context = context,
            documentUuids = changed,
            folderUuids = changedFolders,
            syncFolder = hasCloudChange,
        )
    }
}
