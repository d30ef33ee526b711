/*
 * Restores remote folders and documents into the local database and onto disk during a sync pull.
 * syncRemoteDocuments first materializes every remote folder, then each remote document; before a
 * document is written, any ancestor folder that still has no local row is materialized.
 * materializeFolder finds or creates the local folder row through findFolderMatch, moves it and
 * its children into place, and seeds the shared FolderTree so later path lookups see the new
 * location. Directory moves rename on disk first and then rewrite the dirPath of affected folder,
 * document and file rows in one transaction. A failing item becomes a SyncResult.Failed entry and
 * the pass continues, except cancellation, which is rethrown.
 */
package app.sync7

import ai.file.model.AiDocument
import ai.file.model.AiFile
import ai.file.model.MelbeNo
import app.sync.errors.wrapLocalStorageFull
import app.sync.manifest.Document
import app.sync.manifest.Folder
import app.sync.manifest.FolderChild
import lorbetor.PullBlob
import lorbetor.SyncResult
import logging.DLog
import pagesetup.PageOrientation
import pageformat.PageSize
import java.io.File
import java.util.concurrent.CancellationException

/**
 * Scores a folder's fileName against an id: 2 for an exact match, 1 for the "id_" prefix that
 * prefixWithId produces, 0 otherwise. For id 1700, "1700" gives 2 and "1700_abc" gives 1.
 * "17000_abc" gives 0 because the underscore must follow the whole id.
 */
fun folderMatchLevel(id: Long, folder: MelbeNo): Int =
    if (folder.fileName == id.toString()) 2
    else if (folder.fileName.startsWith("${id}_")) 1
    else 0

/**
 * Results are ordered as follows: all folder results first, then, for each document, any
 * parent-folder results followed by that document's own result.
 */
suspend fun LocalRecordManager.syncRemoteDocuments(
    allFolders: List<Folder>,
    allDocs: List<Document>,
    remoteFolders: List<Folder>,
    remoteDocs: List<Document>,
    remoteBlobs: List<PullBlob>,
): List<SyncResult> {
    // Settings must be ready before rootPath is read for the tree and before the checkpoint is
    // saved at the end.
    settings.awaitInitialized()
    DLog.v("SyncFlow") {
        "sync3 restore remote folders=${remoteFolders.size} docs=${remoteDocs.size} blobs=${remoteBlobs.size}"
    }
    // With associateBy, a repeated fileId keeps the last blob. The missingBlob check below
    // guarantees that the later getValue calls find every referenced fileId.
    val blobsById = remoteBlobs.associateBy { it.fileId }
    // The tree receives a reader over the live folder table rather than a snapshot, since this
    // pass keeps inserting and moving folder rows.
    val tree = FolderTree(
        allFolders,
        allDocs,
        { database.getFolderDao().getAll() },
        settings.paths.rootPath(),
    )
    val results = mutableListOf<SyncResult>()
    // A failed folder is recorded and the loop goes on. Its documents then retry it as a missing
    // parent below.
    for (folder in remoteFolders.sortedWith(ByFolderDepthComparator(tree))) {
        results += materializeFolder(folder, tree)
    }
    for (doc in remoteDocs.sortedWith(ByFolderIdComparator(tree))) {
        val docUuid = doc.uuid
        // This is re-read for each document because earlier folders and parent chains insert rows.
        // A stale set would materialize those folders again.
        val localFolderUuids = database.getFolderDao().getAll().map { it.folderUuid }.toHashSet()
        // Remote ancestors of the document, outermost first
        val chain = ArrayList<Folder>()
        // These cycle and missing-parent checks run outside the per-document try. A failure here
        // ends the whole pass instead of producing a Failed result.
        val visited = HashSet<String>()
        var chainUuid = tree.parentByDoc[docUuid]
        while (chainUuid != null) {
            require(visited.add(chainUuid)) { "sync3 remote folder cycle: $chainUuid" }
            val parent = tree.foldersByUuid[chainUuid]
                ?: error("sync3 remote document parent folder missing: doc=$docUuid folder=$chainUuid")
            chain += parent
            chainUuid = tree.parentByFolder[chainUuid]
        }
        // The chain is collected innermost first. For a document in C, with C inside B inside A,
        // it is built as [C, B, A] and reversed to [A, B, C], so A exists before B is placed in
        // it.
        chain.reverse()
        // Ancestors that already have a local row are left alone. Only the missing ones are
        // materialized here.
        val parents = chain.filter { it.uuid !in localFolderUuids }
        val parentResults = if (parents.isEmpty()) {
            emptyList<SyncResult>()
        } else {
            DLog.v("SyncFlow") { "sync3 restore document parent chain doc=${doc.uuid} folders=${parents.size}" }
            val materialized = ArrayList<SyncResult>(parents.size)
            for (folder in parents) {
                val result = materializeFolder(folder, tree)
                materialized += result
                // Stops at the first failure, since deeper folders would otherwise be placed under
                // a parent that was never created.
                if (result !is SyncResult.FolderSuccess) break
            }
            materialized
        }
        results += parentResults
        // If any parent failed, the document is skipped, and its Failed entry names that parent's
        // uuid and message.
        val parentFailure = parentResults.filterIsInstance<SyncResult.Failed>().firstOrNull()
        if (parentFailure != null) {
            results += SyncResult.Failed(doc.uuid, "ParentFolderMaterializationFailed", "parent=${parentFailure.uuid}: ${parentFailure.message}")
            DLog.v("SyncFlow") { "sync3 restore document skipped doc=${doc.uuid} reason=ParentFolderMaterializationFailed" }
            continue
        }
        results += try {
            val pages = doc.pages
            // Every page needs at least one non-empty blob slot. Because all() is true on an empty
            // list, the empty-pages case is rejected separately on the next check.
            require(pages.all { !it.origin?.fileId.isNullOrEmpty() || !it.result?.fileId.isNullOrEmpty() }) {
                "sync3 remote document has page without blob slot: ${doc.uuid}"
            }
            require(pages.isNotEmpty()) { "sync3 remote document has no pages: ${doc.uuid}" }
            // Finds the first referenced fileId absent from this pull, checking origin before
            // result. Such a document yields SkippedMissingBlob, and nothing local is touched for
            // it.
            val missingBlob = pages.firstNotNullOfOrNull { page ->
                page.origin?.fileId?.takeIf { it.isNotEmpty() && it !in blobsById }
                    ?: page.result?.fileId?.takeIf { it.isNotEmpty() && it !in blobsById }
            }
            if (missingBlob != null) {
                SyncResult.SkippedMissingBlob(doc.uuid, missingBlob)
            } else {
                val dirPath = tree.resolveDocPath(doc.uuid)
                // A positive createTime yields "createTime_uuid"; otherwise the bare uuid is used.
                val docFile = prefixWithId(doc.createTime, doc.uuid)
                val elleLor = AiDocument(
                    dirPath = dirPath,
                    fileName = docFile,
                    displayName = doc.displayName,
                    createTime = doc.createTime,
                    lastEditTime = doc.lastEditTime,
                    pinnedTime = doc.pinnedTime,
                    pdfPageSizeType = runCatching { PageSize.valueOf(doc.pdfPageSizeType) }.getOrDefault(PageSize.A4),
                    pdfPageOrientationType = runCatching { PageOrientation.valueOf(doc.pdfPageOrientationType) }.getOrDefault(PageOrientation.AUTO),
                    syncedEditTime = doc.lastEditTime,
                    docUuid = doc.uuid,
                    otherJson = doc.otherJson,
                    extraJson = doc.extraJson,
                )
                // A page's position in this order becomes the pageIndex of its file row.
                val sortedPages = pages.sortedWith(PageOrderThenComparator(PageOrderComparator()))
                val remotePageUuids = sortedPages.map { it.uuid }.toHashSet()
                // Rows are matched by sourceUuid and staged files are named by page uuid, so
                // duplicate page uuids would overwrite each other.
                require(remotePageUuids.size == sortedPages.size) { "sync3 remote document has duplicate page uuid: ${doc.uuid}" }
                // The nanoTime suffix keeps each run's staging directory separate. The finally
                // block removes it whether the restore succeeds or throws.
                val tmp = File(appContext.cacheDir, "sync3_materialize_${doc.uuid}_${System.nanoTime()}").apply { mkdirs() }

                val cover = try {
                    val originFiles = HashMap<String, File>()
                    val resultFiles = HashMap<String, File>()
                    for (page in sortedPages) {
                        val pageUuid = page.uuid
                        page.origin?.takeIf { it.fileId.isNotEmpty() }?.let { slot ->
                            blobsById.getValue(slot.fileId).takeIf { it.file != null }?.let { blob ->
                                val target = File(tmp, "${pageUuid}_origin")
                                restoreBlob(blob, target)
                                originFiles[pageUuid] = target
                            }
                        }
                        page.result?.takeIf { it.fileId.isNotEmpty() }?.let { slot ->
                            blobsById.getValue(slot.fileId).takeIf { it.file != null }?.let { blob ->
                                val target = File(tmp, "${pageUuid}_result")
                                restoreBlob(blob, target)
                                resultFiles[pageUuid] = target
                            }
                        }
                    }
                    val moves = ArrayList<PendingMove>()
                    val resultFallbackFiles = ArrayList<AiFile>()
                    val removedFiles = ArrayList<AiFile>()
                    val staleFiles = ArrayList<AiFile>()
                    val collisions = ArrayList<Pair<File, File>>()
                    val keptPaths = HashSet<String>()
                    val savedFiles = ArrayList<AiFile>(sortedPages.size)
                    var collision: Pair<String, String>? = null
                    // Only database changes happen inside the transaction. Disk work is collected
                    // into moves, collisions, removedFiles and staleFiles, and performed after the
                    // commit.
                    database.runInTransaction {
                        val existingDoc = database.getDocDao().getAll().firstOrNull { it.docUuid == doc.uuid }
                        // The document exists locally under another path. Its old directory is
                        // copied to the new location after the transaction.
                        if (existingDoc != null && existingDoc.getPath() != elleLor.getPath()) {
                            collision = existingDoc.getPath() to elleLor.getPath()
                            collisions += File(existingDoc.getFullPath(appContext)) to File(elleLor.getFullPath(appContext))
                        }
                        val existingFiles = existingDoc?.let { database.getFileDao().getByDir(it.getPath()) }.orEmpty()
                        // These are local pages whose uuid no longer appears remotely. Their image
                        // files are deleted after the new files are in place.
                        existingFiles.filter { it.sourceUuid !in remotePageUuids }.forEach { removedFiles += it }
                        // Carries over the existing docId so the restored row keeps the local
                        // identity.
                        database.getDocDao().insert(existingDoc?.let { elleLor.copy(docId = it.docId) } ?: elleLor)
                        sortedPages.forEachIndexed { index, page ->
                            val existingFile = existingFiles.firstOrNull { it.sourceUuid == page.uuid }
                            // A kept page retains its other fields and only changes dirPath and
                            // pageIndex. A new page gets a fresh row.
                            val savedFile = existingFile?.copy(dirPath = elleLor.getPath(), pageIndex = index)
                                ?: AiFile(dirPath = elleLor.getPath(), sourceUuid = page.uuid, pageIndex = index)
                            originFiles[page.uuid]?.let { moves += PendingMove(it, File(savedFile.getRawImagePath(appContext))) }
                            val resultFile = resultFiles[page.uuid]
                            if (resultFile != null) {
                                moves += PendingMove(resultFile, File(savedFile.getResultImagePath(appContext)))
                            } else {
                                // Pages without a staged result image are queued so that a result
                                // image can later be derived from the raw image.
                                resultFallbackFiles += savedFile
                            }
                            // The old original-image path is remembered when it equals the new
                            // one. If the document stays in the same directory, that path is not
                            // deleted as stale below.
                            if (existingFile != null) {
                                staleFiles += existingFile
                                keptPaths += File(savedFile.getOriginalImagePath(appContext)).absolutePath
                            }
                            savedFiles += savedFile
                        }
                        // All file rows of the old and new directory are deleted before reinsertion. Rows for
                        // pages dropped remotely therefore disappear, and kept rows get their new
                        // pageIndex.
                        existingDoc?.let { database.getFileDao().deleteByDir(it.getPath()) }
                        database.getFileDao().deleteByDir(elleLor.getPath())
                        savedFiles.forEach(database.getFileDao()::insert)
                    }
                    collision?.let { (previousPath, targetPath) ->
                        DLog.v("SyncFlow") { "sync3 restore document path changed doc=${doc.uuid} from=$previousPath to=$targetPath" }
                    }
                    // The old directory is copied rather than moved, so it stays intact until the
                    // new files exist. It is deleted at the end only if the target exists.
                    for ((source, target) in collisions) {
                        if (source.exists()) {
                            target.parentFile?.mkdirs()
                            // check turns a false return into an IllegalStateException, which the
                            // document's catch records as Failed.
                            check(source.copyRecursively(target)) {
                                "sync3 restore failed to copy colliding page: ${source.absolutePath} -> ${target.absolutePath}"
                            }
                        }
                    }
                    for (move in moves) {
                        replaceFile(move.source, move.target)
                        // Every placed image must be non-empty, or the document fails.
                        require(move.target.length() > 0L) { "sync3 restored empty blob: ${move.target.absolutePath}" }
                    }
                    for (file in resultFallbackFiles) {
                        val resultImage = File(file.getResultImagePath(appContext))
                        if (!resultImage.exists()) {
                            val fallback = File(file.getRawImagePath(appContext))
                            // Result-only fallback: when no result blob arrived and no result
                            // image exists, the raw image must be present and is copied as the
                            // result.
                            require(fallback.length() > 0L) {
                                "sync3 result-only restore missing local fallback: ${fallback.absolutePath}"
                            }
                            resultImage.parentFile?.mkdirs()
                            fallback.copyTo(resultImage, overwrite = false)
                        }
                    }
                    // Removed-page images are deleted only after all new files are placed, so an
                    // earlier failure leaves them on disk.
                    removedFiles.forEach { deleteBlobFiles(it) }
                    for (file in staleFiles) {
                        // Old original images of kept pages are deleted unless the new row reuses
                        // the same path.
                        File(file.getOriginalImagePath(appContext)).takeIf { it.absolutePath !in keptPaths }?.deleteRecursively()
                    }
                    for ((source, target) in collisions) {
                        // The old document directory is removed only when it differs from the
                        // target and the target really exists.
                        if (source.absolutePath != target.absolutePath && target.exists()) {
                            source.deleteRecursively()
                        }
                    }
                    // The cover comes from the lowest pageIndex file. It is an empty string when
                    // no cover file exists on disk.
                    savedFiles.minByOrNull { it.pageIndex }?.getCoverPath(appContext)
                        ?.takeIf { it.isNotEmpty() && File(it).exists() } ?: ""
                } finally {
                    tmp.deleteRecursively()
                }
                SyncResult.DocumentSuccess(doc.uuid, sortedPages.size, cover, false)
            }
        } catch (e: Exception) {
            // Rethrown so that coroutine cancellation stops the pass instead of becoming a Failed
            // entry.
            if (e is CancellationException) throw e
            e.wrapLocalStorageFull()
            SyncResult.Failed(doc.uuid, e::class.java.name, e.message.orEmpty()).also {
                DLog.v("SyncFlow") { "sync3 restore document failed doc=${doc.uuid} type=${it.type}" }
            }
        }
    }
    // The checkpoint is saved only if at least one folder or document succeeded. A pass made only
    // of failures and skips leaves it untouched. The log counts results by class name.
    return results.also { if (it.any { result -> result is SyncResult.FolderSuccess || result is SyncResult.DocumentSuccess }) settings.saveCheckpoint(appContext); DLog.v("SyncFlow") { "sync3 restore finished total=${it.size} ${it.groupBy { result -> result::class.java.simpleName }.mapValues { entry -> entry.value.size }}" } }
}

/**
 * Writes the folder row twice. The first write happens before the children are moved. The second,
 * after the move, carries the remote lastEditTime and syncedEditTime. A new row's first write uses
 * lastEditTime one lower than the remote value. For example, 1000 becomes 999, while
 * Long.MIN_VALUE stays rather than wrapping. If the pass stops between the writes, that row still
 * passes findFolderMatch's newer-local check on a retry.
 */
fun LocalRecordManager.materializeFolder(folder: Folder, tree: FolderTree): SyncResult = try {
    val folderUuid = folder.uuid
    val parentUuid = tree.parentByFolder[folderUuid]
    // A folder with no remote parent goes directly under the root path.
    val parentPath = parentUuid?.let { tree.resolveFolderPath(it, HashSet()) } ?: tree.rootPath
    val existing = findFolderMatch(folder, parentPath)
    val finalFolder = existing?.let {
        // moveFolder updates the database, so the row is read again afterwards. The copy only
        // serves as a backup if that lookup finds nothing.
        val moved = if (it.dirPath != parentPath) {
            moveFolder(it, parentPath)
            database.getFolderDao().getAll().firstOrNull { row -> row.folderUuid == folderUuid }
                ?: it.copy(dirPath = parentPath)
        } else {
            it
        }
        moved.copy(
            dirPath = parentPath,
            displayName = folder.displayName,
            createTime = folder.createTime,
            lastEditTime = moved.lastEditTime,
            pinnedTime = folder.pinnedTime,
            otherJson = folder.otherJson,
        )
    } ?: MelbeNo(
        dirPath = parentPath,
        fileName = prefixWithId(folder.createTime, folderUuid),
        displayName = folder.displayName,
        createTime = folder.createTime,
        // Saturating decrement
        lastEditTime = folder.lastEditTime.let { if (it != Long.MIN_VALUE) it - 1 else Long.MIN_VALUE },
        pinnedTime = folder.pinnedTime,
        folderUuid = folder.uuid,
        otherJson = folder.otherJson,
    )
    File(finalFolder.getFullPath(appContext)).mkdirs()
    // The id returned by insert is stored on the row, so the second insert writes to the same
    // folder.
    finalFolder.folderId = database.getFolderDao().insert(finalFolder)
    // Seeded before the children are moved, because moveSubfoldersAndDocuments resolves this
    // folder's path through the tree.
    tree.seedFolderPath(folderUuid, finalFolder.getPath())
    moveSubfoldersAndDocuments(folder, tree)

    // Written only after the children are in place, so the remote edit time is recorded once the
    // folder's contents match.
    database.getFolderDao().insert(finalFolder.copy(lastEditTime = folder.lastEditTime, syncedEditTime = folder.lastEditTime))
    tree.seedFolderPath(folderUuid, finalFolder.getPath())
    SyncResult.FolderSuccess(folderUuid)
} catch (e: Exception) {
    if (e is CancellationException) throw e
    e.wrapLocalStorageFull()
    SyncResult.Failed(folder.uuid, e::class.java.name, e.message.orEmpty()).also {
        DLog.v("SyncFlow") { "sync3 restore folder failed folder=${folder.uuid} type=${it.type}" }
    }
}

/**
 * Makes a folder's local children match its remote child list. Listed documents and subfolders are
 * moved in. Local children that the remote places elsewhere are moved to their remote location.
 * Children that are unknown remotely stay where they are.
 */
fun LocalRecordManager.moveSubfoldersAndDocuments(folder: Folder, tree: FolderTree) {
    val folderUuid = folder.uuid
    val folderPath = tree.resolveFolderPath(folderUuid, HashSet())
    val wantedDocs = folder.children.filterIsInstance<FolderChild.DocumentChild>().map { it.uuid }.toHashSet()
    val wantedFolders = folder.children.filterIsInstance<FolderChild.SubfolderChild>().map { it.uuid }.toHashSet()
    val docs = database.getDocDao().getAll()
    val folders = database.getFolderDao().getAll()
    wantedDocs.forEach { childUuid ->
        docs.firstOrNull { it.docUuid == childUuid }?.let { doc -> moveDocument(doc, folderPath) }
    }
    // Documents in this folder that the remote knows but lists under another parent are moved to
    // their resolved remote path.
    docs.filter { it.dirPath == folderPath && it.docUuid !in wantedDocs && it.docUuid in tree.remoteDocUuids }
        .forEach { doc -> moveDocument(doc, tree.resolveDocPath(doc.docUuid)) }
    wantedFolders.forEach { childUuid ->
        folders.firstOrNull { it.folderUuid == childUuid }?.let { child ->
            moveFolder(child, folderPath)
            // The child's new path is seeded so later lookups of its descendants resolve under
            // this folder.
            tree.seedFolderPath(child.folderUuid, child.copy(dirPath = folderPath).getPath())
        }
    }
    // Excludes the folder itself and folders absent from the remote tree. Each remaining folder
    // goes under its remote parent, or under the root when it has none.
    folders.filter { it.dirPath == folderPath && it.folderUuid !in wantedFolders && it.folderUuid != folder.uuid && it.folderUuid in tree.foldersByUuid }
        .forEach { child ->
            val targetParent = tree.parentByFolder[child.folderUuid]?.let { tree.resolveFolderPath(it, HashSet()) } ?: tree.rootPath
            moveFolder(child, targetParent)
            tree.seedFolderPath(child.folderUuid, child.copy(dirPath = targetParent).getPath())
        }
}

/**
 * Any local row with the same uuid and a newer lastEditTime blocks the download by throwing. Zero
 * or one candidate is returned as is. Duplicates are merged down to one kept row.
 */
fun LocalRecordManager.findFolderMatch(remote: Folder, parentPath: String): MelbeNo? {
    val candidates = database.getFolderDao().getAll().filter { it.folderUuid == remote.uuid }
    check(candidates.none { it.lastEditTime > remote.lastEditTime }) {
        "sync3 folder download blocked by newer local edit: ${remote.uuid} remoteMtime=${remote.lastEditTime} localMtime=${candidates.maxOfOrNull { it.lastEditTime }}"
    }
    if (candidates.size <= 1) return candidates.singleOrNull()

    val allFolders = database.getFolderDao().getAll()
    val allDocs = database.getDocDao().getAll()
    val allFiles = database.getFileDao().getAll()
    val candidateIds = candidates.map { it.folderId }.toHashSet()
    // A candidate has content if any of these is found under its path: non-candidate folder rows,
    // document rows, file rows, or disk entries. A non-directory, or a directory whose listing
    // returns null, also counts as content.
    val withContent = candidates.filter { candidate ->
        val path = candidate.getPath()
        allFolders.any { it.folderId !in candidateIds && (it.dirPath == path || isChildPath(it.dirPath, path)) } ||
            allDocs.any { it.dirPath == path || isChildPath(it.dirPath, path) } ||
            allFiles.any { it.dirPath == path || isChildPath(it.dirPath, path) } ||
            File(candidate.getFullPath(appContext)).let { dir ->
                dir.exists() && (!dir.isDirectory || dir.listFiles()?.isEmpty() != true)
            }
    }
    check(withContent.size <= 1) {
        "sync3 duplicate folder has content in multiple locations: ${remote.uuid} paths=${withContent.joinToString { it.getPath() }}"
    }
    // Without a candidate that has content, the ranking prefers, in order: being in the expected
    // parent, a later lastEditTime, a higher folderMatchLevel, then the smaller folderId. Two rows
    // equal in the first two steps, named "1700_x" and "x" with remote createTime 1700, keep
    // "1700_x".
    val kept = withContent.singleOrNull() ?: candidates.maxWith(
        compareBy<MelbeNo> { it.dirPath == parentPath }
            .thenBy { it.lastEditTime }
            .thenBy { folderMatchLevel(remote.createTime, it) }
            .thenBy { -it.folderId },
    )
    val residues = candidates.filter { it.folderId != kept.folderId }
    val residueDirs = residues.map { residue ->
        val dir = File(residue.getFullPath(appContext))
        if (dir.exists()) {
            // All residue directories are checked before any row is deleted, so a non-empty one
            // aborts without touching the database.
            check(dir.isDirectory && dir.listFiles()?.isEmpty() == true) {
                "sync3 duplicate folder residue is not empty: ${residue.getPath()}"
            }
        }
        residue to dir
    }
    // Rows are deleted first and directories afterwards. File.delete only removes an empty
    // directory, and a failure raises an error.
    database.getFolderDao().delete(residues)
    residueDirs.forEach { (residue, dir) ->
        if (dir.exists() && !dir.delete()) {
            error("sync3 duplicate folder residue cannot be removed: ${residue.getPath()}")
        }
    }
    DLog.v("SyncFlow") { "sync3 restore duplicate local folder merged folder=${remote.uuid} kept=${kept.folderId} removed=${residues.size}" }
    return kept
}

/**
 * The raw, filter and crop images are deleted as single files. The display path is deleted
 * recursively.
 */
fun LocalRecordManager.deleteBlobFiles(file: AiFile) {
    listOf(file.getRawImagePath(appContext), file.getFilterImagePath(appContext), file.getCropImagePath(appContext)).forEach { path ->
        File(path).takeIf(File::exists)?.delete()
    }
    File(file.getDisplayPath(appContext)).takeIf(File::exists)?.deleteRecursively()
}

/**
 * For (1700, "abc") this gives "1700_abc". A zero or negative id leaves the name unchanged.
 */
fun prefixWithId(id: Long, name: String): String = when {
    id > 0 -> "${id}_$name"
    else -> name
}

/**
 * The trailing slash keeps "/a/bc" from counting as a child of "/a/b". An equal path is not a
 * child either.
 */
fun isChildPath(path: String, parent: String): Boolean = path.startsWith("$parent/")

/**
 * A missing source only creates an empty target. An existing target must be an empty directory and
 * is deleted so the rename can take its place. A non-empty target aborts.
 */
fun moveDirectory(source: File, target: File) {
    if (source.absolutePath == target.absolutePath) return
    target.parentFile?.mkdirs()
    if (!source.exists()) {
        target.mkdirs()
        return
    }
    if (target.exists()) {
        check(target.isDirectory && target.listFiles()?.isEmpty() == true) {
            "sync3 restore target already exists: ${target.absolutePath}"
        }
        check(target.delete()) { "sync3 restore failed to remove empty target: ${target.absolutePath}" }
        DLog.v("SyncFlow") { "sync3 restore removed empty target: ${target.absolutePath}" }
    }
    // Unlike replaceFile, there is no copy fallback here. A failed rename throws.
    val renamed = source.renameTo(target)
    check(renamed) { "sync3 restore failed to move directory: ${source.absolutePath} -> ${target.absolutePath}" }
}

/**
 * The directory is moved on disk before the rows are updated. The file rows are read from the old
 * path before the transaction rewrites them.
 */
fun LocalRecordManager.moveDocument(doc: AiDocument, targetDirPath: String) {
    if (doc.dirPath == targetDirPath) return
    val sourcePath = doc.getPath()
    val targetDoc = doc.copy(dirPath = targetDirPath)
    val targetPath = targetDoc.getPath()
    moveDirectory(File(doc.getFullPath(appContext)), File(targetDoc.getFullPath(appContext)))
    val movedFiles = database.getFileDao().getByDir(sourcePath).map { it.copy(dirPath = targetPath) }
    database.runInTransaction {
        database.getDocDao().update(targetDoc)
        movedFiles.forEach(database.getFileDao()::update)
    }
    DLog.v("SyncFlow") { "sync3 restore document moved doc=${doc.docUuid} path=$sourcePath->$targetPath" }
}

/**
 * The target is deleted first, then renamed into place. If the rename fails, for example across
 * filesystems, the file is copied and the source deleted.
 */
fun replaceFile(source: File, target: File) {
    target.parentFile?.mkdirs()
    if (target.exists() && !target.delete()) {
        error("sync3 restore failed to replace file: ${target.absolutePath}")
    }
    if (!source.renameTo(target)) {
        source.copyTo(target, overwrite = true)
        source.delete()
    }
}

/**
 * Rewrites the moved folder's own row and every row at or below its old path by swapping the
 * prefix. A descendant whose dirPath is sourcePath + "/C" becomes targetPath + "/C".
 */
fun LocalRecordManager.moveFolder(folder: MelbeNo, targetDirPath: String) {
    if (folder.dirPath == targetDirPath) return
    val sourcePath = folder.getPath()
    val targetFolder = folder.copy(dirPath = targetDirPath)
    val targetPath = targetFolder.getPath()
    moveDirectory(File(folder.getFullPath(appContext)), File(targetFolder.getFullPath(appContext)))
    val movedFolders = database.getFolderDao().getAll().mapNotNull { row ->
        when {
            row.folderUuid == folder.folderUuid -> targetFolder
            row.dirPath == sourcePath -> row.copy(dirPath = targetPath)
            isChildPath(row.dirPath, sourcePath) -> row.copy(dirPath = targetPath + row.dirPath.substring(sourcePath.length))
            else -> null
        }
    }
    val movedDocs = database.getDocDao().getAll().mapNotNull { doc ->
        when {
            doc.dirPath == sourcePath -> doc.copy(dirPath = targetPath)
            isChildPath(doc.dirPath, sourcePath) -> doc.copy(dirPath = targetPath + doc.dirPath.substring(sourcePath.length))
            else -> null
        }
    }
    val movedFiles = database.getFileDao().getAll().mapNotNull { file ->
        when {
            file.dirPath == sourcePath -> file.copy(dirPath = targetPath)
            isChildPath(file.dirPath, sourcePath) -> file.copy(dirPath = targetPath + file.dirPath.substring(sourcePath.length))
            else -> null
        }
    }
    database.runInTransaction {
        movedFolders.forEach(database.getFolderDao()::update)
        movedDocs.forEach(database.getDocDao()::update)
        movedFiles.forEach(database.getFileDao()::update)
    }
    DLog.v("SyncFlow") { "sync3 restore folder moved folder=${folder.folderUuid} path=$sourcePath->$targetPath" }
}

/**
 * Only blobs whose file was downloaded can be restored. The file is moved, not copied, and the
 * result must be non-empty.
 */
fun restoreBlob(blob: PullBlob, target: File) {
    target.parentFile?.mkdirs()
    val downloaded = blob.file
    val fileId = blob.fileId
    requireNotNull(downloaded) { "sync3 restore blob was not downloaded: $fileId" }
    replaceFile(downloaded, target)
    require(target.length() > 0L) { "sync3 restored empty blob: $fileId" }
}
