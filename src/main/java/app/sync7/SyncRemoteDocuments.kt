/*
 * Runs in a fixed order: local deletions, then folder creation in parent-before-child passes, then
 * document creation, then a single repository reload. Each created folder, created document or
 * skipped document adds one entry to the returned results, and deletions add none.
 */
package app.sync7

import ai.file.model.AiDocument
import ai.file.model.AiFile
import ai.file.model.MelbeNo
import app.editdata.CropData.CropDataUtils
import app.editdata.FilterData.FilterDataUtils
import app.editdata.OcrResult.OcrResultJson
import app.sync.manifest.Document
import app.sync.manifest.Folder
import document.FileKind
import java.io.File
import lorbetor.PullBlob
import lorbetor.SyncResult
import pagesetup.AppConstants
import pagesetup.PageOrientation

/**
 * Applies a restore from Drive while LocalRecordManager.mutex is held: removes [deletes] and
 * [deletesRemote] here, creates the folders of [local] that are missing (in the folder whose
 * manifest lists them, else the library root) and the documents of [remote] that are missing, with
 * their pages' images from [downloads] (origin -> raw.jpg, result -> filter.jpg), then reloads
 * FileDataRepo. Documents already here are left as they are.
 */
suspend fun LocalRecordManager.syncRemoteDocuments(
    deletes: List<Folder>,
    deletesRemote: List<Document>,
    local: List<Folder>,
    remote: List<Document>,
    downloads: List<PullBlob>,
): List<SyncResult> {
    val folderDao = database.getFolderDao()
    val docDao = database.getDocDao()
    val fileDao = database.getFileDao()
    val results = ArrayList<SyncResult>()

    // A document is removed in three steps: the file rows under its directory, its own row, then
    // its directory tree on disk.
    val deletedDocUuids = deletesRemote.mapTo(HashSet()) { it.uuid }
    for (doc in docDao.getAll().filter { it.docUuid in deletedDocUuids }) {
        fileDao.deleteAll(ArrayList(fileDao.getByDirPath(doc.relativePath)))
        docDao.delete(doc)
        File(doc.getFullPath(appContext)).deleteRecursively()
    }
    val deletedFolderUuids = deletes.mapTo(HashSet()) { it.uuid }
    folderDao.deleteFolders(ArrayList(folderDao.getAllFolders().filter { it.folderUuid in deletedFolderUuids }))

    // Built after the deletions, so a deleted folder is never chosen as a parent. It also gains
    // each folder created below, which lets later passes and documents find their parent's path.
    val folderByUuid = folderDao.getAllFolders().filter { it.folderUuid.isNotEmpty() }.associateByTo(HashMap()) { it.folderUuid }
    val parentOf = HashMap<String, String>()
    // Maps each child uuid, folder or document, to the manifest folder listing it. If two
    // manifests list the same child, the later one wins.
    local.forEach { folder -> folder.children.forEach { parentOf[it.uuid] = folder.uuid } }
    val rootPath = fileDataRepo.rootFolder.getPath()
    // Falls back to the root path when no manifest lists the uuid or its parent folder does not
    // exist locally.
    fun pathIn(uuid: String): String = parentOf[uuid]?.let { folderByUuid[it]?.getPath() } ?: rootPath

    // Parents first: a folder waits while its parent is still to be made in this pass.
    val pending = local.filter { it.uuid !in folderByUuid }.toMutableList()
    while (pending.isNotEmpty()) {
        // A folder is ready when its parent is not still pending. If none is ready, as in a cycle
        // where A lists B and B lists A, all of them are made in one pass, so each pass shrinks
        // the list and the loop ends.
        val ready = pending.filter { folder -> pending.none { it.uuid == parentOf[folder.uuid] } }.ifEmpty { pending.toList() }
        for (remoteFolder in ready) {
            // File name is createTime plus the first 8 uuid characters. A pinnedTime of 0 or less
            // is stored as null.
            val folder = MelbeNo(
                dirPath = pathIn(remoteFolder.uuid),
                fileName = "${remoteFolder.createTime}_${remoteFolder.uuid.take(8)}",
                displayName = remoteFolder.displayName,
                createTime = remoteFolder.createTime,
                lastEditTime = remoteFolder.lastEditTime,
                pinnedTime = remoteFolder.pinnedTime.takeIf { it > 0L },
                folderUuid = remoteFolder.uuid,
                otherJson = remoteFolder.otherJson,
            )
            folder.folderId = folderDao.insertFolder(folder)
            File(folder.getFullPath(appContext)).mkdirs()
            folderByUuid[remoteFolder.uuid] = folder
            results += SyncResult.FolderSuccess(remoteFolder.uuid)
        }
        pending.removeAll(ready)
    }

    val blobFiles = downloads.associate { it.fileId to it.file }
    // Read after the deletions, so a document deleted above and also present in remote is created
    // again.
    val localDocUuids = docDao.getAll().mapTo(HashSet()) { it.docUuid }
    for (remoteDoc in remote) {
        if (remoteDoc.uuid in localDocUuids) continue
        // Each origin and result image must have been downloaded and exist on disk. If one does
        // not, the whole document is skipped with the first missing file id, and nothing is
        // written for it.
        val missing = remoteDoc.pages.flatMap { listOfNotNull(it.origin, it.result) }
            .firstOrNull { blobFiles[it.fileId]?.exists() != true }
        if (missing != null) {
            results += SyncResult.SkippedMissingBlob(remoteDoc.uuid, missing.fileId)
            continue
        }
        // A page size or orientation name that matches no enum value falls back to A4 and AUTO.
        val doc = AiDocument(
            dirPath = pathIn(remoteDoc.uuid),
            fileName = "${remoteDoc.createTime}_${remoteDoc.uuid.take(8)}",
            displayName = remoteDoc.displayName,
            createTime = remoteDoc.createTime,
            lastEditTime = remoteDoc.lastEditTime,
            pinnedTime = remoteDoc.pinnedTime.takeIf { it > 0L },
            pdfPageSizeType = AppConstants.values().firstOrNull { it.name == remoteDoc.pdfPageSizeType } ?: AppConstants.A4,
            pdfPageOrientationType = PageOrientation.values().firstOrNull { it.name == remoteDoc.pdfPageOrientationType }
                ?: PageOrientation.AUTO,
            docUuid = remoteDoc.uuid,
            sharedTag = remoteDoc.sharedTag,
            otherJson = remoteDoc.otherJson,
        )
        File(doc.getFullPath(appContext)).mkdirs()
        // Pages are built in comparator order, and that order is the order they are inserted in.
        val pages = remoteDoc.pages.sortedWith(ByDateThenNameComparator(ByDateComparator())).map { page ->
            AiFile(
                dirPath = doc.relativePath,
                fileName = "${page.createTime}_${page.uuid.take(8)}",
                displayName = page.displayName,
                createTime = page.createTime,
                lastEditTime = page.lastEditTime,
                pageOrder = page.pageOrder,
                note = page.note,
                cropData = page.cropDataJson.takeIf { it.isNotEmpty() }?.let { CropDataUtils.parse(it) },
                filterData = page.filterDataJson.takeIf { it.isNotEmpty() }?.let { FilterDataUtils.parse(it) },
                ocrResult = page.ocrResultJson.takeIf { it.isNotEmpty() }?.let { OcrResultJson.fromJson(it) },
                aiFileType = FileKind.values().firstOrNull { it.name == page.aiFileType } ?: FileKind.DOC,
                fileUuid = page.uuid,
                experienceTag = page.experienceTag,
                otherJson = page.otherJson,
            ).also { file ->
                File(file.getFilePath(appContext)).mkdirs()
                // A page with no origin or result simply gets no raw or filter image.
                page.origin?.let { blobFiles[it.fileId]?.copyTo(File(file.getRawImagePath(appContext)), overwrite = true) }
                page.result?.let { blobFiles[it.fileId]?.copyTo(File(file.getFilterImagePath(appContext)), overwrite = true) }
            }
        }
        // The document row is inserted only after its page files are on disk, and its generated id
        // is kept on the object.
        doc.docId = docDao.insert(doc)
        fileDao.insertAll(ArrayList(pages))
        results += SyncResult.DocumentSuccess(remoteDoc.uuid, pages.size, pages.firstOrNull()?.getDisplayPath(appContext).orEmpty(), true)
    }
    // Called once, after all database changes, so the in-memory repository reflects every deletion
    // and insertion.
    fileDataRepo.reloadFromDb(appContext)
    return results
}
