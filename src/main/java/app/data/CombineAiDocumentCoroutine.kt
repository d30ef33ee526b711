/*
 * Merges docB's pages into docA, in memory, on disk and in the database. Pages of docB are
 * deep-copied with docA's path. A copy whose fileId matches a page of docA overwrites that page's
 * fields, and the other copies are appended. docB's directory is then copied over docA's, every
 * page is renumbered by position, and changed pages are written with insertAll. On success the
 * repository lists, folder and sync are updated. On failure the appended pages are removed from
 * docA's list again.
 */
package app.data

import ai.file.model.AiDocument
import ai.file.model.AiFile
import android.content.Context
import app.cachefile.CacheFileHelper
import app.language.FileUtils
import app.log.ErrorLogger
import java.io.File

internal suspend fun combineAiDocumentCoroutine(
    repo: FileDataRepo,
    docA: AiDocument,
    docB: AiDocument,
    context: Context
) {
    val keptIds = ArrayList<Long>()
    val newAiFiles = ArrayList<AiFile>()

    val aFiles = docA.resolvedAiFiles
    val bFiles = docB.resolvedAiFiles

    for (i in aFiles.indices) {
        aFiles[i].pageOrder = i
    }
    // B's orders start at aFiles.size + 10, above every A order. With 3 pages in A, B's pages get
    // 13, 14 and 15.
    for (i in bFiles.indices) {
        bFiles[i].pageOrder = i + aFiles.size + 10
    }

    val copyBList = docB.aiFileList.map { file ->
        file.deepCopy().apply { dirPath = docA.relativePath }
    }

    for (copyFile in copyBList) {
        var merged = false
        for (existing in docA.aiFileList.copyWithoutNulls()) {
            if (copyFile.fileId == existing.fileId) {
                keptIds.add(copyFile.fileId)
                // A matched page keeps its position in docA and takes only its content fields from
                // the copy.
                val oldPageOrder = existing.pageOrder
                existing.fileId = copyFile.fileId
                existing.dirPath = copyFile.dirPath
                existing.fileName = copyFile.fileName
                existing.displayName = copyFile.displayName
                existing.createTime = copyFile.createTime
                existing.lastEditTime = copyFile.lastEditTime
                existing.note = copyFile.note
                existing.cropData = copyFile.cropData
                existing.filterData = copyFile.filterData
                existing.ocrResult = copyFile.ocrResult
                existing.aiFileType = copyFile.aiFileType
                existing.pageOrder = oldPageOrder
                merged = true
                break
            }
        }
        if (!merged) {
            newAiFiles.add(copyFile)
        }
    }

    docA.aiFileList.addAll(newAiFiles)

    for (file in copyBList) {
        // Clears each target path under docA before docB's directory is copied over it.
        FileUtils.deleteRecursively(File(file.getFilePath(context)))
    }

    val sourcePath = docB.getFullPath(context)
    val destPath = docA.getFullPath(context)
    FileUtils.copyFileInternal(sourcePath, destPath, true)

    // 计算需要更新到数据库的 AiFile
    val aiFilesForUpdate = ArrayList<AiFile>()
    val orderedFiles = docA.resolvedAiFiles
    // A page whose order no longer matches its index is renumbered and saved, for example a B page
    // at index 3 still holding 13. Overwritten pages are saved even when they are already in
    // place.
    for (i in orderedFiles.indices) {
        if (i != orderedFiles[i].pageOrder) {
            orderedFiles[i].pageOrder = i
            aiFilesForUpdate.add(orderedFiles[i])
        } else if (keptIds.contains(orderedFiles[i].fileId)) {
            aiFilesForUpdate.add(orderedFiles[i])
        }
    }

    newAiFiles.forEach { AiFile -> AiFile.generateUuidIfEmpty() }

    var saveSuccess = false
    try {
        val insertedIds = repo.fileDao.insertAll(aiFilesForUpdate)
        for (i in aiFilesForUpdate.indices) {
            if (i >= 0 && i < aiFilesForUpdate.size) {
                aiFilesForUpdate[i].fileId = insertedIds[i]
            }
        }
        saveSuccess = true
    } catch (e: Throwable) {
        ErrorLogger.logError("fdrcad", e)
    }

    CacheFileHelper.getInstance(context).clearCache(context)

    if (saveSuccess) {
        repo.aiFiles.addAll(newAiFiles)
        repo.upsertDocument(docA)
        repo.updateDocumentFolder(docA)
        repo.scheduleDocumentSync(context, docA)
    } else {
        // New pages had no fileId match in docA, so filtering by their ids removes only the
        // appended entries.
        val newFileIds = newAiFiles.mapTo(HashSet()) { it.fileId }
        val rollbackList = docA.aiFileList.copyWithoutNulls().filter { it.fileId !in newFileIds }
        docA.aiFileList = ArrayList(rollbackList)
    }
}
