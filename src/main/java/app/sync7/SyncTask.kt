/*
 * Merges one remote document and its pages into the local database. run() finds the local row with
 * the remote uuid and stops if local edits are newer. It then builds a merged document and one
 * merged AiFile per remote page, recording renames in filePairs, blob moves in moves, and queued
 * downloads or uploads in the caller's lists. Finally it creates the document folder, inserts the
 * document and pages, and deletes everything in toDelete. resultHolder receives an old/new path
 * pair when a path clash moves the existing row to localEntry's path.
 */
package app.sync7

import ai.file.model.AiDocument
import ai.file.model.AiFile
import app.editdata.CropData
import app.editdata.FilterData
import app.editdata.OcrResult
import app.sync.manifest.Document
import app.sync.manifest.RemotePage
import app.sync.manifest.getLatestEditTime
import document.FileType
import pagesetup.AppConstants
import pagesetup.PageOrientation
import kotlin.jvm.internal.Ref
import java.io.File

class SyncTask(
  val session: LocalRecordManager,
  val localEntry: AiDocument,
  val remoteEntry: Document,
  val remoteFiles: List<RemotePage>,
  val filePairs: MutableList<Pair<File, File>>,
  val localFiles: MutableMap<String, File>,
  val pendingDownloads: MutableList<AiFile>,
  val localThumbs: MutableMap<String, File>,
  val pendingUploads: MutableList<AiFile>,
  val syncedPaths: MutableSet<String>,
  val updatedFiles: MutableList<AiFile>,
  val toDelete: MutableList<AiFile>,
  val resultHolder: Ref.ObjectRef<Pair<String, String>>,
  val selectedIds: Set<String>,
  val moves: MutableList<PendingBlobWrite>,
) : Runnable {

  override fun run() {
    val database = session.database
    val appContext = session.appContext
    val allDocs = database.docDao.getAll()
    // A null match means the document has no local row yet.
    val localDoc2 = allDocs.firstOrNull {
      it.docUuid == remoteEntry.uuid
    }
    // True when another local document already occupies the same path.
    val containsUuid =
      localDoc2 != null && allDocs.any { it.docId != localDoc2.docId && it.relativePath == localDoc2.relativePath }
    // On a path clash the existing row keeps its id but takes localEntry's path and name, and the
    // old and new paths go to resultHolder.
    val localDoc = if (containsUuid.not()) {
      localDoc2
    } else {
      localDoc2?.copy(
        relativePath = localEntry.relativePath,
        displayName = localEntry.displayName,
      )?.also {
        resultHolder.element = Pair(localDoc2.relativePath, it.relativePath)
      }
    }
    // Remote metadata overwrites the local row. Unknown page size or orientation names fall back
    // to A4 and AUTO instead of throwing. Without a local row, localEntry is used unchanged.
    val mergedDoc = localDoc?.copy(
      displayName = remoteEntry.displayName,
      createTime = remoteEntry.createTime,
      lastEditTime = remoteEntry.lastEditTime,
      pinnedTime = remoteEntry.pinnedTime,
      pdfPageSizeType = runCatching {
        AppConstants.valueOf(remoteEntry.pdfPageSizeType)
      }.getOrElse { AppConstants.A4 },
      pdfPageOrientationType = runCatching {
        PageOrientation.valueOf(remoteEntry.pdfPageOrientationType)
      }.getOrElse { PageOrientation.AUTO },
      uploadTimestamp = remoteEntry.lastEditTime,
      tagsJson = remoteEntry.tagsJson,
      extraJson = remoteEntry.extraJson,
    ) ?: localEntry
    // Local pages of this document: none when it is new, pages in selectedIds after a path clash,
    // otherwise every page stored under its path.
    val localFiles2 = when {
      localDoc2 == null -> emptyList()
      else -> if (containsUuid) {
        database.fileDao.getAll().filter { it.fileUuid in selectedIds }
      } else {
        database.fileDao.getByRelativePath(localDoc2.relativePath)
      }
    }
    // Newest local edit over the document and its pages, e.g. document 100 with pages 90 and 150
    // gives 150. It is Long.MIN_VALUE with no local row, so a new document never blocks.
    val localMtime = localDoc2?.let { doc ->
      maxOf(
        doc.lastEditTime,
        localFiles2.maxOfOrNull { it.lastEditTime } ?: Long.MIN_VALUE)
    } ?: Long.MIN_VALUE
    val remoteMtime = remoteEntry.getLatestEditTime()
    // Only a strictly newer local edit aborts, throwing IllegalStateException before anything is
    // written; equal times let the remote win.
    if (localMtime > remoteMtime) {
      error(
        "sync3 download blocked by newer local edit: " +
          "${remoteEntry.uuid} remoteMtime=$remoteMtime localMtime=$localMtime")
    }
    // Pages to delete later: whatever sits at the merged path for a new document, pages outside
    // selectedIds for a normal match, nothing after a clash.
    val staleLocalFiles = if (localDoc2 == null) {
      database.fileDao.getByRelativePath(mergedDoc.relativePath)
    } else if (!containsUuid) {
      localFiles2.filter { it.fileUuid !in selectedIds }
    } else {
      emptyList()
    }
    // Duplicate fileUuids keep the last row.
    val localFilesByUuid = localFiles2.associateBy { it.fileUuid }
    remoteFiles.forEach { remoteFile ->
      val localFile = localFilesByUuid[remoteFile.fileUuid]
      // An existing page is copied with remote fields, otherwise a new AiFile is built. Empty JSON
      // strings leave crop, filter and OCR data null, and unknown types become DOC.
      val mergedFile = (localFile?.copy(
        pageOrder = remoteFile.pageOrder,
        displayName = remoteFile.displayName,
        createTime = remoteFile.createTime,
        lastEditTime = remoteFile.lastEditTime,
        relativePath = mergedDoc.relativePath,
        note = remoteFile.note,
        cropData = remoteFile.cropDataJson.takeIf { it.isNotEmpty() }?.let { CropData.parse(it) },
        filterData = remoteFile.filterDataJson.takeIf { it.isNotEmpty() }?.let { FilterData.parse(it) },
        ocrResult = remoteFile.ocrResultJson.takeIf { it.isNotEmpty() }?.let { OcrResult.fromJson(it) },
        aiFileType = runCatching {
          FileType.valueOf(remoteFile.aiFileType)
        }.getOrElse { FileType.DOC },
        backupResultFileIdStr = remoteFile.backupResultFileIdStr,
        backupOriginFileIdStr = remoteFile.backupOriginFileIdStr,
      ) ?: AiFile(
        pageOrder = remoteFile.pageOrder,
        displayName = remoteFile.displayName,
        createTime = remoteFile.createTime,
        lastEditTime = remoteFile.lastEditTime,
        relativePath = mergedDoc.relativePath,
        fileName = remoteFile.fileName.ifEmpty {
          // An empty remote fileName is replaced by prefixWithId on the create time and uuid.
          prefixWithId(remoteFile.createTime, remoteFile.fileUuid)
        },
        note = remoteFile.note,
        cropData = remoteFile.cropDataJson.takeIf { it.isNotEmpty() }?.let { CropData.parse(it) },
        filterData = remoteFile.filterDataJson.takeIf { it.isNotEmpty() }?.let { FilterData.parse(it) },
        ocrResult = remoteFile.ocrResultJson.takeIf { it.isNotEmpty() }?.let { OcrResult.fromJson(it) },
        aiFileType = runCatching {
          FileType.valueOf(remoteFile.aiFileType)
        }.getOrElse { FileType.DOC },
        fileUuid = remoteFile.fileUuid,
        backupResultFileIdStr = remoteFile.backupResultFileIdStr,
        backupOriginFileIdStr = remoteFile.backupOriginFileIdStr,
      )).apply { fileUuid = remoteFile.fileUuid }
      // Only pages whose file path changes get an old/new pair in filePairs.
      localFile?.let {
        val oldFile = File(it.getFilePath(appContext))
        val newFile = File(mergedFile.getFilePath(appContext))
        if (oldFile.absolutePath != newFile.absolutePath) {
          filePairs += oldFile to newFile
        }
      }
      val originExists = remoteFile.origin != null
      val resultExists = remoteFile.result != null
      // An origin queues a move of the supplied local file to the raw image path, and nothing if
      // none was supplied; a result without origin queues a download.
      if (originExists) {
        localFiles[remoteFile.fileUuid]?.let {
          moves += PendingBlobWrite(it, File(mergedFile.getRawImagePath(appContext)))
        }
      } else if (resultExists) {
        pendingDownloads += mergedFile
      }
      // A result moves the supplied thumb to the sign image path; no result queues an upload.
      if (resultExists) {
        localThumbs[remoteFile.fileUuid]?.let {
          moves += PendingBlobWrite(it, File(mergedFile.getSignImagePath(appContext)))
        }
      } else {
        pendingUploads += mergedFile
      }
      // The later of page and document edit times, e.g. page 200 and document 300 gives 300.
      mergedFile.uploadTimestamp = maxOf(mergedFile.lastEditTime, remoteEntry.lastEditTime)
      syncedPaths += File(mergedFile.getFilePath(appContext)).absolutePath
      updatedFiles += mergedFile
    }
    // toDelete may already hold caller entries; all of them are deleted below.
    toDelete += staleLocalFiles
    File(mergedDoc.getFullPath(appContext)).mkdirs()
    // insert's returned row id is written back; every entry in updatedFiles, including earlier
    // caller entries, is inserted the same way.
    mergedDoc.docId = database.docDao.insert(mergedDoc)
    updatedFiles.forEach { file ->
      file.fileId = database.fileDao.insert(file)
    }
    toDelete.forEach { database.fileDao.delete(it) }
  }
}
