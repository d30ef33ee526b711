/*
 * Builds an in-memory snapshot of the local library (folders, documents and their pages) from the
 * Room database, cleaning the data along the way. loadLibrarySnapshot reads all three tables and
 * fills in any missing UUIDs. It then drops orphan documents, then duplicate folders. Each cleanup
 * step may delete rows and empty directories, and reloads the file repository when it does. The
 * cleaned lists are passed from step to step, so the order of the steps decides what each later
 * step sees. Finally it maps the rows to LocalFolder, LocalDoc and LocalPage, with hash, size and
 * modification time for each page's images.
 */
package app.sync7

import ai.file.model.AiDocument
import ai.file.model.AiFile
import ai.file.model.MelbeNo
import app.editdata.CropData.CropDataUtils
import app.editdata.FilterData.FilterDataUtils
import app.editdata.OcrResult.OcrResultJson
import androidx.room.withTransaction
import util.files.HashUtils
import util.files.PathUtils
import java.io.File

/**
 * Returns 2 when fileName is exactly createTime as text, 1 when it starts with createTime plus
 * "_", otherwise 0; e.g. createTime 1700 gives 2 for "1700", 1 for "1700_a" and 0 for "a1700".
 */
fun matchLevel(folder: MelbeNo): Int = when {
    folder.fileName == folder.createTime.toString() -> 2       // 时间戳
    folder.fileName.startsWith(folder.createTime.toString() + "_") -> 1  // 时间戳_xxx
    else -> 0
}

/**
 * 文件夹去重：以 folderUuid 分组，找出重复的文件夹行。
 * 重复组里不超过一个"活着"时，保留活着的那一行（都不活时按排序取第一行），
 * 删除其余重复行及其磁盘上的空目录；
 * 多于一个看起来活着时，无法安全二选一，不删任何行，整组从返回结果中剔除。
 * 返回去重后的文件夹列表。
 */
suspend fun removeDuplicateFolders(
    manager: LocalRecordManager,
    folders: List<MelbeNo>,
    documents: List<AiDocument>,
    files: List<AiFile>,
): List<MelbeNo> {
    val appContext = manager.appContext
    // 重复组：跳过 folderUuid 为空的行
    val duplicateGroups = folders.filter { it.folderUuid.isNotEmpty() }
        .groupBy { it.folderUuid }
        .filterValues { it.size > 1 }
    // Returns the input list itself, with no disk checks or database writes, when no UUID appears
    // twice.
    if (duplicateGroups.isEmpty()) return folders

    /**
     * 判断重复文件夹是否"活着"，满足任一即可：
     * 1. 组外的文件夹位于该路径或其子路径下；
     * 2. 文档位于该路径或其子路径下；
     * 3. 页面位于该路径或其子路径下；
     * 4. 磁盘上存在，且不是可确认为空的目录。
     */
    fun liveness(folder: MelbeNo, groupIds: Set<Long>): Boolean {
        val path = folder.getPath()
        // Folders from the same duplicate group are skipped, so a row is never kept alive by
        // itself or by its own duplicates.
        return folders.any { item -> item.folderId !in groupIds &&
                (item.dirPath == path || item.dirPath.isChildPath(path)) } ||
            documents.any { it.dirPath == path || it.dirPath.isChildPath(path) } ||
            files.any { it.dirPath == path || it.dirPath.isChildPath(path) } ||
            run {
                val file = File(folder.getFullPath(appContext))
                // A plain file counts as alive, and so does a directory whose listFiles returns
                // null; only a directory with an empty listing, or a missing path, counts as dead.
                file.exists() && (!file.isDirectory || file.listFiles()?.isEmpty() != true)
            }
    }

    /** 每个可安全处理的重复组所保留的代表行。 */
    val keptByDuplicateUuid = linkedMapOf<String, MelbeNo>()
    /** 多于一个活着、无法安全选代表的 UUID。 */
    val conflictDuplicateUuids = mutableSetOf<String>()
    /** 需要删除的多余重复行。 */
    val foldersToDelete = mutableListOf<MelbeNo>()
    for ((duplicateUuid, group) in duplicateGroups) {
        val groupIds = group.mapTo(HashSet()) { it.folderId }
        val activeFolders = group.filter { liveness(it, groupIds) }
        // Takes the first live row; if none is live, takes the smallest by dirPath, then fileName,
        // then folderId, e.g. dead rows at "a" and "b" keep "a".
        val survivor = activeFolders.firstOrNull()
            ?: group.minWith(compareBy<MelbeNo>(MelbeNo::dirPath)
                .thenBy(MelbeNo::fileName)
                .thenBy(MelbeNo::folderId))
        // With two or more live rows nothing in the group is deleted, and the whole group is later
        // dropped from the result.
        if (activeFolders.size > 1) {
            conflictDuplicateUuids += duplicateUuid
        } else {
            keptByDuplicateUuid[duplicateUuid] = survivor
            foldersToDelete += group.filter { it.folderId != survivor.folderId }
        }
    }
    if (foldersToDelete.isNotEmpty()) {
        manager.database.getFolderDao().deleteFolders(ArrayList(foldersToDelete))
        // 同步删除被删重复行在磁盘上留下的空目录
        for (folder in foldersToDelete) {
            val dir = File(folder.getFullPath(appContext))
            // Only directories whose listing is empty are removed; a null listing leaves the
            // directory in place.
            if (dir.isDirectory && dir.listFiles()?.isEmpty() == true) {
                dir.delete()
            }
        }
        // The in-memory lists are reloaded only after rows were actually deleted.
        manager.fileDataRepo.reloadFromDb(appContext)
    }
    // 内存态过滤：冲突组整组剔除；已选代表的重复组只保留代表行。
    return folders.filter { folder ->
        when (folder.folderUuid) {
            in conflictDuplicateUuids -> false
            in duplicateGroups -> keptByDuplicateUuid[folder.folderUuid]?.folderId == folder.folderId
            else -> true
        }
    }
}

/**
 * The trailing "/" keeps sibling prefixes apart: "a/bc" is not a child of "a/b", but "a/b/c" is.
 */
fun String.isChildPath(parentPath: String): Boolean = startsWith("$parentPath/")

/**
 * 清理没有页面的文档：磁盘目录不存在或为空的从数据库和磁盘删除；
 * 所有没有页面的文档都从返回结果中剔除。
 */
suspend fun removeOrphanDocuments(
    manager: LocalRecordManager,
    documents: List<AiDocument>,
    pagesByDocPath: Map<String, List<AiFile>>,
): List<AiDocument> {
    val appContext = manager.appContext
    // Pages are looked up by the document's relativePath, which the caller's map keys by page
    // dirPath; a missing key counts as no pages.
    val orphanCandidates = documents.filter { (pagesByDocPath[it.relativePath] ?: emptyList()).isEmpty() }
    if (orphanCandidates.isEmpty()) return documents

    val deadOrphans = orphanCandidates.filter { doc ->
        val dir = File(doc.getFullPath(appContext))
        // A missing directory or an empty listing marks the document dead; a null listing does
        // not.
        !dir.exists() || dir.listFiles()?.isEmpty() == true
    }
    if (deadOrphans.isNotEmpty()) {
        manager.database.getDocDao().deleteAll(ArrayList(deadOrphans))
        deadOrphans.forEach {
            val dir = File(it.getFullPath(appContext))
            if (dir.exists()) dir.delete()
        }
        manager.fileDataRepo.reloadFromDb(appContext)
    }
    // Every page-less document is removed from the result, including those whose directory still
    // holds files; those rows stay in the database.
    return documents - orphanCandidates.toSet()
}

fun fileInfoOf(path: String): LocalBlob? {
    // An empty path, a missing file or a zero-length file gives null, so callers record no blob.
    val file = path.takeIf { it.isNotEmpty() }?.let(::File) ?: return null
    if (!file.exists() || file.length() <= 0) return null
    // Hashes the whole file, so the cost grows with the image size.
    return LocalBlob(file.absolutePath, HashUtils.md5OfFile(file), file.length(), file.lastModified())
}

suspend fun loadLibrarySnapshot(
    manager: LocalRecordManager,
): LocalRecord? {
    /** 在同一 Room 事务里读取文件夹、文档和页面。 */
    val database = manager.database
    val appContext = manager.appContext
    // The three reads share one transaction, so they see the same database state.
    val (folders, documents, files) = database.withTransaction {
        Triple(
            database.getFolderDao().getAllFolders(),
            database.getDocDao().getAll(),
            database.getFileDao().getAll(),
        )
    }

    // 补填 UUID：为没有 UUID 的记录按路径生成 UUID 并写回数据库。
    val foldersWithoutUuid = folders.filter { it.folderUuid.isEmpty() }
    if (foldersWithoutUuid.isNotEmpty()) {
        for (f in foldersWithoutUuid) {
            // The rows are changed in place, so every later step in this function sees the new
            // UUID.
            f.folderUuid = PathUtils.toUuid("folder", PathUtils.joinPath(f.dirPath, f.fileName))
        }
        database.getFolderDao().upsertFolders(ArrayList(foldersWithoutUuid))
    }
    val documentsWithoutUuid = documents.filter { it.docUuid.isEmpty() }
    if (documentsWithoutUuid.isNotEmpty()) {
        for (d in documentsWithoutUuid) {
            d.docUuid = PathUtils.toUuid("doc", PathUtils.joinPath(d.dirPath, d.fileName))
        }
        database.getDocDao().upsert(documentsWithoutUuid)
    }
    val filesWithoutUuid = files.filter { it.fileUuid.isEmpty() }
    if (filesWithoutUuid.isNotEmpty()) {
        for (f in filesWithoutUuid) {
            f.fileUuid = PathUtils.toUuid("page", PathUtils.joinPath(f.dirPath, f.fileName))
        }
        database.getFileDao().upsert(filesWithoutUuid)
    }

    // Page dirPath equals the owning document's relativePath, which lets this map serve as a
    // document-to-pages index.
    val pagesByDocPath = files.groupBy(AiFile::dirPath)
    /** 先清理没有页面的文档：磁盘上也为空的同时删除，其余只从结果中剔除。 */
    val documentsWithPages = removeOrphanDocuments(manager, documents, pagesByDocPath)
    /** 再清理 folderUuid 重复的文件夹。 */
    val liveFolders = removeDuplicateFolders(
        manager = manager,
        folders = folders,
        documents = documentsWithPages,
        files = files,
    )

    /** 通过文档路径把页面按所属文档 UUID 分组。 */
    val docUuidByPath = documentsWithPages.associate { it.relativePath to it.docUuid }
    // Pages whose dirPath matches no kept document fall under the null key, which is never read.
    val pagesByDocUuid = files.groupBy { docUuidByPath[it.dirPath] }

    /** 按父路径收集有 UUID 的子文件夹和子文档，并按 key/id 排序。 */
    val childrenByParent =
        (liveFolders.mapNotNull { folder ->
            folder.folderUuid.takeIf(String::isNotEmpty)?.let {
                // Children are keyed by their parent dirPath and are later matched against each
                // folder's getPath().
                folder.dirPath to LocalFolderChild(LocalFolderChildType.SUBFOLDER, it)
            }
        } + documentsWithPages.mapNotNull { document ->
            document.docUuid.takeIf(String::isNotEmpty)?.let {
                document.dirPath to LocalFolderChild(LocalFolderChildType.DOCUMENT, it)
            }
        }).groupBy({ it.first }, { it.second }).mapValues { (_, values) ->
            values.sortedWith(compareBy(LocalFolderChild::type, LocalFolderChild::uuid))
        }

    // A null pinnedTime becomes 0, and a folder with no children gets an empty list.
    val snapshotFolders = liveFolders.map { folder ->
        LocalFolder(
            folderUuid = folder.folderUuid,
            displayName = folder.displayName,
            createTime = folder.createTime,
            lastEditTime = folder.lastEditTime,
            pinnedTime = folder.pinnedTime ?: 0L,
            children = childrenByParent[folder.getPath()].orEmpty(),
            otherJson = folder.otherJson,
            parentPath = folder.dirPath,
            relativePath = folder.getPath(),
        )
    }
    // Pages without a UUID are skipped, and the rest are ordered by pageOrder, with lastEditTime
    // breaking ties.
    val snapshotDocuments = documentsWithPages.map { document ->
        val pages = pagesByDocUuid[document.docUuid].orEmpty()
            .filter { it.fileUuid.isNotEmpty() }
            .sortedWith(compareBy(AiFile::pageOrder, AiFile::lastEditTime))
            .map { page ->
                val rawPath = page.getRawImagePath(appContext)
                // 目标图路径为空或与原图相同时不单独记录
                val targetPath = page.getDisplayPath(appContext)
                    .takeIf { it.isNotEmpty() && it != rawPath } ?: ""
                // origin and result are null when the image file is missing or empty; result is
                // also null when no separate display image exists.
                LocalPage(
                    fileUuid = page.fileUuid,
                    fileName = page.fileName,
                    displayName = page.displayName,
                    pageOrder = page.pageOrder,
                    createTime = page.createTime,
                    lastEditTime = page.lastEditTime,
                    note = page.note,
                    aiFileType = page.aiFileType.name,
                    cropDataJson = CropDataUtils.toJson(page.cropData),
                    filterDataJson = FilterDataUtils.toJson(page.filterData),
                    ocrResultJson = OcrResultJson.toJson(page.ocrResult),
                    origin = fileInfoOf(rawPath),
                    result = fileInfoOf(targetPath),
                    experienceTag = page.experienceTag,
                    otherJson = page.otherJson,
                )
            }
        LocalDoc(
            docUuid = document.docUuid,
            displayName = document.displayName,
            createTime = document.createTime,
            lastEditTime = document.lastEditTime,
            pinnedTime = document.pinnedTime ?: 0L,
            pdfPageSizeType = document.pdfPageSizeType.name,
            pdfPageOrientationType = document.pdfPageOrientationType.name,
            sharedTag = document.sharedTag,
            pages = ArrayList(pages),
            otherJson = document.otherJson,
            parentPath = document.dirPath,
            relativePath = document.relativePath,
        )
    }
    // Wraps both lists in new ArrayLists for the record.
    return LocalRecord(folders = ArrayList(snapshotFolders), docs = ArrayList(snapshotDocuments))
}
