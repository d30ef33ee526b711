/*
 * Keeps an in-memory tree of folders, documents and page files mirrored from the Room database,
 * and offers operations that change the files on disk, the database rows and that tree together.
 * At construction a background job loads every folder, document and file row into flat lists, then
 * walks the directories from rootFolder to link matching rows into their parents, and completes
 * _awaitInitialized; readers should await it before using the lists. Writes stamp lastEditTime
 * from TimestampClock.lastTimestamp, which each caller bumps so stamps keep increasing, and
 * several database writes are launched in GlobalScope on Dispatchers.IO without being awaited.
 * Move and merge operations then hand the changed document and folder uuids to SyncTrigger, and
 * getInstance hands out one shared repository.
 */
package app.data

import android.content.Context
import ai.file.model.AiDocument
import ai.file.model.AiFile
import ai.file.model.MelbeNo
import androidx.room.withTransaction
import app.time.MonotonicClock
import app.time.MonotonicClock as TimestampClock
import app.language.AppPreferences
import app.language.FileUtils
import app.log.DebugLog
import app.log.ErrorLogger
import app.pdf.progress.ProgressListener
import app.util4.AnalyticsLogger
import pdf.scanner.scannerapp.free.pdfscanner.data.db.AppDatabase
import java.io.File
import java.io.FileNotFoundException
import java.util.Arrays
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Constructing an instance starts the load in init at once; getInstance builds at most one
 * instance, so that load runs once through it, and reloadFromDb repeats it on demand.
 */
class FileDataRepo(val context: Context) {
    val folderDao = AppDatabase.getInstance(context).getFolderDao()
    val documentDao = AppDatabase.getInstance(context).getDocDao()
    val fileDao = AppDatabase.getInstance(context).getFileDao()

    /**
     * Flat lists holding every row, plus rootFolder at the head of aiFolders; the finders below
     * search these. aiDocuments is replaced by a new list in removeDocumentsByPath and
     * mergeIntoDocument, so code holding the old list reference will not see those removals.
     */
    var aiFolders: ArrayList<MelbeNo> = ArrayList<MelbeNo>()
    var aiDocuments: ArrayList<AiDocument> = ArrayList<AiDocument>()
    var aiFiles: ArrayList<AiFile> = ArrayList<AiFile>()
    /**
     * The root exists only in memory and has no row written by this code; its melbeNoList and
     * aiDocumentList are the top of the tree that scanFolder fills and reloadFromDb clears.
     */
    val rootFolder: MelbeNo = MelbeNo("pdf_file", "root_f", "", 0, 0, null, "", "")
    /**
     * Counts page rows matched to files on disk during scanning; init reads it for analytics and
     * reloadFromDb resets it before rescanning.
     */
    var scannedCount: Int = 0

    // Completed once the initial load from the database has finished, successfully or not.
    val _awaitInitialized = CompletableDeferred<Unit>()

    init {
        // The load runs off the calling thread, so the constructor returns while the lists are
        // still empty or partly filled.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // The root directory is created first because scanFolder logs and returns at once
                // when it is missing, which would leave the tree empty.
                val rootDir = File(rootFolder.getFullPath(context))
                if (!rootDir.exists()) {
                    rootDir.mkdirs()
                }
                // The root goes in first so path lookups such as findFolderByPath can resolve
                // documents and folders whose dirPath is the root's path.
                aiFolders.add(rootFolder)
                aiFolders.addAll(folderDao.getAllFolders())
                aiDocuments.addAll(documentDao.getAll())
                aiFiles.addAll(fileDao.getAll())
                DebugLog.debugPrint("melbeNoList=" + aiFolders.size + " aiDocumentList=" + aiDocuments.size + " aiFileList=" + aiFiles.size)

                // Timestamps handed out by TimestampClock are strictly increasing.
                var startTs = System.currentTimeMillis()
                // Worked example: with lastTimestamp at 1000 and the clock reading 1000, startTs
                // becomes 1001 and is stored; with the clock at 1200 the clock value is kept and
                // stored. The same pattern is repeated wherever a stamp is taken below.
                if (startTs > TimestampClock.lastTimestamp) {
                    TimestampClock.lastTimestamp = startTs
                } else {
                    startTs = TimestampClock.lastTimestamp + 1L
                    TimestampClock.lastTimestamp = startTs
                }

                // Linking happens only for directory entries whose path matches a loaded row, so
                // rows without a directory stay in the flat lists but not in the tree.
                scanFolder(context, rootFolder)
                // Buckets the matched count by hundreds: 0 gives "0", 1 to 99 give "1", 100 to 199
                // give "2", and 250 gives "3".
                val scanNum = if (scannedCount == 0) "0" else (scannedCount / 100 + 1).toString()
                AnalyticsLogger.logAiTime("localfile_scan_num_" + scanNum)
                // Matched files minus all file rows; for example 40 files matched against 50 rows
                // logs "-10".
                AnalyticsLogger.logAiTime("localfile_scan_sub_" + (scannedCount - aiFiles.size).toString())

                var scanTime = System.currentTimeMillis()
                if (scanTime > TimestampClock.lastTimestamp) {
                    TimestampClock.lastTimestamp = scanTime
                } else {
                    scanTime = TimestampClock.lastTimestamp + 1L
                    TimestampClock.lastTimestamp = scanTime
                }
                // Elapsed scan time in tenths of a second, so 2350 ms logs "23".
                AnalyticsLogger.logAiTime("localfile_scan_time_" + ((scanTime - startTs) / 100).toString())
            } catch (e: Throwable) {
                // Any failure in loading or scanning is logged instead of thrown, and the finally
                // block still completes the deferred so awaiting callers are released.
                ErrorLogger.logError("fdri", e)
            } finally {
                _awaitInitialized.complete(Unit)
            }
        }
    }

    /**
     * Resumes once the init load has ended, whether or not it succeeded; a failed load is not
     * reported here, and reloadFromDb does not touch this deferred.
     */
    suspend fun awaitInitialized() {
        _awaitInitialized.await()
    }

    /**
     * Both directory paths are built as plain strings under the app's private files directory;
     * neither method creates the directory.
     */
    fun getShareDir(context: Context) = context.filesDir.toString() + "/user_file/share"
    fun getSignPicsDir(context: Context) = context.filesDir.toString() + "/user_file/sign_pics"
    /**
     * Returns absolute paths of the entries in the signature picture directory, or an empty list
     * when the directory is missing or cannot be listed.
     */
    fun listSignPics(context: Context): ArrayList<String> {
        val url = ArrayList<String>()
        val dir = File(getSignPicsDir(context))
        if (dir.exists() && dir.isDirectory) {
            var list = dir.list()
            if (list != null && list.size > 1) {
                // The reversed comparison sorts names in descending order, so "b.png" comes before
                // "a.png"; lists of zero or one entry are not sorted.
                Arrays.sort(list) { t, t1 -> t1.compareTo(t) }
            }
            if (list != null) {
                for (i in list) {
                    url.add(dir.absolutePath + "/" + i)
                }
            }
        }
        return url
    }
    /**
     * Returns true for an empty list. Otherwise it returns false when any file has a
     * processingPicPath but no raw image, or has a non-empty display path without a pending
     * rename; if every file passes, it returns true only when at least one has a raw image or a
     * pending rename. scanFolder uses the result to decide whether a document joins its folder's
     * list.
     */
    fun hasPendingFiles(context: Context, aiFiles: List<AiFile>): Boolean {
        if (aiFiles.isEmpty()) {
            return true
        }
        val consistent = aiFiles.all { f ->
            (f.processingPicPath.isNullOrEmpty() || f.hasRawImage(context)) &&
                (f.getDisplayPath(context).isEmpty() || hasPendingRename(f, context))
        }
        if (!consistent) {
            return false
        }
        return aiFiles.any { f -> f.hasRawImage(context) || hasPendingRename(f, context) }
    }

    /**
     * Creates an empty file in the share directory, first deleting one of the same name. If any
     * step throws, the error is logged and the whole sequence is tried once more with
     * FileUtils.sanitizeFileName applied; a failure on that second try propagates to the caller.
     */
    fun createFileInShare(context: Context, fileName: String): File {
        try {
            val shareDirPath = getShareDir(context)
            val shareDir = File(shareDirPath)
            if (!shareDir.exists()) {
                shareDir.mkdirs()
            }
            val shareFile = File(shareDirPath + "/" + fileName)
            // File.createNewFile returns false and leaves the content alone when the file already
            // exists, so the old file is deleted first to get an empty one.
            if (shareFile.exists()) {
                shareFile.delete()
            }
            shareFile.createNewFile()
            return shareFile
        } catch (e: Throwable) {
            ErrorLogger.logError("fdrcsf " + fileName, e)
            GlobalScope.launch(Dispatchers.IO) {
                DebugLog.debugPrint("fdrcsf")
            }
            // Retry with a sanitized file name.
            val safeName = FileUtils.sanitizeFileName(fileName)
            val shareDirPath = getShareDir(context)
            val shareDir = File(shareDirPath)
            if (!shareDir.exists()) {
                shareDir.mkdirs()
            }
            val shareFile = File(shareDirPath + "/" + safeName)
            if (shareFile.exists()) {
                shareFile.delete()
            }
            shareFile.createNewFile()
            return shareFile
        }
    }

    /**
     * Each finder scans its flat list in order and returns the first match or null; the path
     * finders compare getRelativePath with the argument exactly.
     */
    fun findDocumentById(id: Long): AiDocument? {
        return aiDocuments.find { it.docId == id }
    }

    fun findDocumentByPath(path: String): AiDocument? {
        return aiDocuments.find { it.getRelativePath() == path }
    }

    fun findFileById(id: Long): AiFile? {
        return aiFiles.find { it.fileId == id }
    }

    fun findAiFileByPath(path: String): AiFile? {
        return aiFiles.find { it.getRelativePath() == path }
    }

    fun findFolderById(id: Long): MelbeNo? {
        return aiFolders.find { it.folderId == id }
    }

    fun findFolderByPath(path: String): MelbeNo? {
        return aiFolders.find { it.getRelativePath() == path }
    }

    /**
     * Candidates are checked only against display names of documents in parentMelbeNo, not
     * subfolders. With documents "Scan" and "Scan(1)", i=0 and i=1 are taken and "Scan(2)" is
     * returned. There are size+3 candidates for size documents, so at least one is free.
     */
    fun uniqueFolderName(parentMelbeNo: MelbeNo, defaultName: String): String {
        val aiDocuments = parentMelbeNo.aiDocumentList.copyWithoutNulls()
        for (i in 0..(aiDocuments.size + 2)) {
            val name = defaultName + if (i == 0) "" else "($i)"
            // If no document in the folder has this name, use it.
            if (aiDocuments.none { spec -> spec.displayName == name }) {
                return name
            }
        }
        return defaultName
    }

    /**
     * Keeps displayName when it is neither in fileNameSet nor present in dir; otherwise returns a
     * timestamp string, counting up past taken values. With lastTimestamp 5000 and the clock at
     * 4990, "5001" is tried first and "5002" if that is taken. Only the first candidate is stored
     * in lastTimestamp; callers add the result to fileNameSet so later calls in the same batch
     * avoid it.
     */
    fun uniqueFileName(dir: File, displayName: String, fileNameSet: LinkedHashSet<String>): String {
        if (fileNameSet.contains(displayName) || File(dir, displayName).exists()) {
            var ts = System.currentTimeMillis()
            if (ts > TimestampClock.lastTimestamp) {
                TimestampClock.lastTimestamp = ts
            } else {
                ts = TimestampClock.lastTimestamp + 1L
                TimestampClock.lastTimestamp = ts
            }
            while (fileNameSet.contains(ts.toString()) || File(dir, ts.toString()).exists()) {
                ts += 1
            }
            return ts.toString()
        } else return displayName
    }

    /**
     * The set is matched against docUuid values, and documents with an empty uuid are never
     * removed. Only the tree under rootFolder and the flat list change; no rows or directories are
     * touched.
     */
    fun removeDocumentsByPath(set: Set<String>) {
        if (set.isEmpty()) return
        // Remove from in-memory tree
        removeDocumentsFromTree(rootFolder, set)
        // Remove from flat list
        aiDocuments = aiDocuments.copyWithoutNulls().filterNotTo(ArrayList()) { it.docUuid.isNotEmpty() && set.contains(it.docUuid) }
    }

    /**
     * Recursion follows melbeNoList, so it reaches only folders linked into the tree by
     * scanFolder, createFolder or moveFolder.
     */
    private fun removeDocumentsFromTree(folder: MelbeNo, set: Set<String>) {
        folder.aiDocumentList = folder.aiDocumentList.copyWithoutNulls().filterNotTo(ArrayList()) { it.docUuid.isNotEmpty() && set.contains(it.docUuid) }
        for (sub in folder.melbeNoList) {
            removeDocumentsFromTree(sub, set)
        }
    }

    /**
     * The name is set on the passed object first, because updateDocument copies displayName from
     * it onto the cached document.
     */
    fun renameDocument(aiDocument: AiDocument, newName: String) {
        aiDocument.displayName = newName
        updateDocument(aiDocument)
    }

    /**
     * The passed folder is renamed at once, but the row is written only when a cached folder has
     * the same folderId, and that write is launched without waiting for it.
     */
    fun renameFolder(melbeNo: MelbeNo, newName: String) {
        melbeNo.displayName = newName
        var ts = System.currentTimeMillis()
        if (ts > TimestampClock.lastTimestamp) {
            TimestampClock.lastTimestamp = ts
        } else {
            ts = TimestampClock.lastTimestamp + 1L
            TimestampClock.lastTimestamp = ts
        }
        val existingFolder = findFolderById(melbeNo.folderId)
        if (existingFolder != null) {
            GlobalScope.launch(Dispatchers.IO) {
                existingFolder.displayName = melbeNo.displayName
                existingFolder.lastEditTime = ts
                folderDao.updateFolder(existingFolder)
            }
        }
    }
    /**
     * For each entry in the folder's directory it links a folder row with the same relative path
     * and recurses into it, then, if a document row matches, links page rows whose names appear in
     * that document's directory. Lists are appended to rather than reset, so it expects a tree
     * with empty lists, as in init and reloadFromDb.
     */
    fun scanFolder(context: Context, melbeNo: MelbeNo) {
        val file = File(melbeNo.getFullPath(context))
        if (!file.exists()) {
            DebugLog.debugPrint("File Not Exists " + file.path)
            return
        }
        // File.list returns null when the path is not a directory or cannot be read; no children
        // are linked then.
        val subDirs = file.list() ?: return
        for (sub in subDirs) {
            val subPath = melbeNo.getRelativePath() + "/" + sub
            var subFolder: MelbeNo? = null
            for (f in aiFolders) {
                if (f.getRelativePath() == subPath) {
                    melbeNo.melbeNoList.add(f)
                    subFolder = f
                    break
                }
            }
            if (subFolder != null) {
                scanFolder(context, subFolder)
            }
            var elleLor: AiDocument? = null
            for (d in aiDocuments) {
                if (d.getRelativePath() == subPath) {
                    elleLor = d
                    break
                }
            }
            // Entries matching no document row are skipped here; an entry matching both a folder
            // and a document row is handled as both.
            if (elleLor == null) continue
            val docDir = File(elleLor.getFullPath(context))
            if (!docDir.exists()) {
                DebugLog.debugPrint("Document Not Exists " + docDir.path)
            } else {
                val subFiles = docDir.list()
                if (subFiles != null) {
                    for (sub1 in subFiles) {
                        val subPath1 = elleLor.getRelativePath() + "/" + sub1
                        for (f1 in aiFiles) {
                            if (f1.getRelativePath() == subPath1) {
                                ++scannedCount
                                elleLor.aiFileList.add(f1)
                                break
                            }
                        }
                    }
                }
            }
            val docPath = elleLor.getRelativePath()
            // The decision uses all file rows whose dirPath is the document's path, including rows
            // whose files were not found on disk above.
            val aiFilesOfDoc = aiFiles.copyWithoutNulls().filter { it.dirPath == docPath }
            if (hasPendingFiles(context, aiFilesOfDoc)) {
                melbeNo.aiDocumentList.add(elleLor)
            }
        }
    }

    /**
     * Stamps the cached document with the same docId, copying only displayName from the argument.
     * The edit time is computed before the launch, so stamps follow call order even if the writes
     * finish out of order; no cached match means no change.
     */
    fun updateDocument(aiDocument: AiDocument) {
        var ts = System.currentTimeMillis()
        if (ts > TimestampClock.lastTimestamp) {
            TimestampClock.lastTimestamp = ts
        } else {
            ts = TimestampClock.lastTimestamp + 1L
            TimestampClock.lastTimestamp = ts
        }
        val existing = findDocumentById(aiDocument.docId)
        if (existing != null) {
            val editTime = nextTimestampForDocuments(ts, existing, aiDocument)
            GlobalScope.launch(Dispatchers.IO) {
                existing.displayName = aiDocument.displayName
                existing.lastEditTime = editTime
                documentDao.update(existing)
            }
        }
    }

    /**
     * The work is handed to updateAiDocumentSharedTagCoroutine in the background, and only when a
     * cached document has the same docId.
     */
    fun removeDocument(aiDocument: AiDocument) {
        val elleLor = findDocumentById(aiDocument.docId)
        if (elleLor != null) {
            GlobalScope.launch(Dispatchers.IO) {
                updateAiDocumentSharedTagCoroutine(this@FileDataRepo, elleLor, aiDocument)
            }
        }
    }

    /**
     * Changes are made only when deleteProperties is false: both the cached row object and the
     * passed one get the new stamp, and the passed one is written in the background.
     */
    fun removeFile(aiFile: AiFile, deleteProperties: Boolean) {
        if (!deleteProperties) {
            var ts = System.currentTimeMillis()
            if (ts > TimestampClock.lastTimestamp) {
                TimestampClock.lastTimestamp = ts
            } else {
                ts = TimestampClock.lastTimestamp + 1L
                TimestampClock.lastTimestamp = ts
            }
            val aiFileDB = findFileById(aiFile.fileId)
            if (aiFileDB != null) {
                GlobalScope.launch(Dispatchers.IO) {
                    aiFileDB.lastEditTime = ts
                    aiFile.lastEditTime = ts
                    fileDao.update(aiFile)
                }
            }
        }
    }

    /**
     * The argument gets the new edit time, but the row written is the cached document with the
     * same docId; a failed insert is logged, not thrown, and this runs on the caller's thread.
     */
    fun upsertDocument(aiDocument: AiDocument) {
        var ts = System.currentTimeMillis()
        if (ts > TimestampClock.lastTimestamp) {
            TimestampClock.lastTimestamp = ts
        } else {
            ts = TimestampClock.lastTimestamp + 1L
            TimestampClock.lastTimestamp = ts
        }

        aiDocument.lastEditTime = nextTimestampForDocuments(ts, aiDocument)

        val aiDocumentDB = findDocumentById(aiDocument.docId)
        aiDocumentDB?.also { doc ->
            try {
                doc.lastEditTime = aiDocument.lastEditTime
                documentDao.insert(doc)
            } catch (t: Throwable) {
                ErrorLogger.logError("fdriad", t)
            }
        }
    }

    suspend fun moveFile(context: Context, aiFile: AiFile, newAiFile: AiFile) {
        withContext(Dispatchers.IO) {
            // The retaken page's images replace the page's own; the page keeps its name and place.
            FileUtils.deleteRecursively(File(aiFile.getFilePath(context)))
            FileUtils.copyFileInternal(newAiFile.getFilePath(context), aiFile.getFilePath(context), true)
            aiFile.lastEditTime = newAiFile.lastEditTime
            getInstance(context).fileDao.update(aiFile)
        }
    }

    /**
     * The uuids are not passed on; SyncTrigger receives empty lists with synced set to true.
     */
    fun notifyDocumentsRemoved(context: Context, documentUuids: Collection<String>) {
        SyncTrigger.markLocalEditAndSync(context, emptyList(), emptyList(), true)
    }

    fun notifyChanged(
        context: Context,
        documentUuids: Collection<String> = emptyList(),
        folderUuids: Collection<String> = emptyList(),
        synced: Boolean
    ) {
        SyncTrigger.markLocalEditAndSync(context, documentUuids, folderUuids, synced)
    }

    /**
     * Drops empty paths, duplicates, unknown paths and the root. For example "", "a", "a", "x"
     * with only "a" known gives the single folder "a".
     */
    fun getFoldersByRelativePaths(paths: Collection<String>): List<MelbeNo> {
        return paths.asSequence()
            .filter { it.isNotEmpty() }
            .distinct()
            .mapNotNull(::findFolderByPath)
            .filterNot { it.getPath() == rootFolder.getPath() }
            .toList()
    }

    /**
     * A page's dirPath is its document's relative path (mergeIntoDocument sets it that way), which
     * is how the owning document is found; the row is written on the caller's thread, and null is
     * returned when no document matches.
     */
    fun touchDocument(aiFile: AiFile): AiDocument? {
        val aiDocument = findDocumentByPath(aiFile.dirPath)
        if (aiDocument != null) {
            var ts = System.currentTimeMillis()
            if (ts > TimestampClock.lastTimestamp) {
                TimestampClock.lastTimestamp = ts
            } else {
                ts = TimestampClock.lastTimestamp + 1L
                TimestampClock.lastTimestamp = ts
            }
            aiDocument.lastEditTime = ts
            documentDao.update(aiDocument)
            return aiDocument
        }
        return null
    }

    fun syncFolderFiles(context: Context, melbeNo: MelbeNo) {
        // The root contributes no folder uuid, so the sync request for it carries empty lists.
        val folderUuids = melbeNo.takeUnless { it.getPath() == rootFolder.getPath() }?.let { listOf(it.folderUuid) }
        notifyChanged(context, folderUuids = folderUuids ?: emptyList(), synced = melbeNo.uploadTimestamp > 0L)
    }

    fun scheduleDocumentSync(context: Context, aiDocument: AiDocument) {
        notifyChanged(context, documentUuids = listOf(aiDocument.docUuid), synced = aiDocument.uploadTimestamp > 0L)
    }

    /**
     * Touches the folder holding the document and then that folder's parent, both skipped when
     * their dirPath or fileName equals the root's; only one parent level is touched.
     */
    fun updateDocumentFolder(elleLor: AiDocument) {
        val folder = findFolderByPath(elleLor.dirPath) ?: return
        if (folder.dirPath != rootFolder.dirPath && folder.fileName != rootFolder.fileName) {
            var ts = System.currentTimeMillis()
            if (ts > TimestampClock.lastTimestamp) {
                TimestampClock.lastTimestamp = ts
            } else {
                ts = TimestampClock.lastTimestamp + 1L
                TimestampClock.lastTimestamp = ts
            }
            folder.lastEditTime = ts
            folderDao.updateFolder(folder)
            touchParentOfFolder(folder)
        }
    }

    /**
     * Returns the parent even when it is the root and so left untouched; null means no cached
     * folder has the parent path.
     */
    fun touchParentOfFolder(melbeNo: MelbeNo): MelbeNo? {
        val parent = findFolderByPath(melbeNo.dirPath) ?: return null
        if (parent.dirPath != rootFolder.dirPath && parent.fileName != rootFolder.fileName) {
            var ts = System.currentTimeMillis()
            if (ts > TimestampClock.lastTimestamp) {
                TimestampClock.lastTimestamp = ts
            } else {
                ts = TimestampClock.lastTimestamp + 1L
                TimestampClock.lastTimestamp = ts
            }
            parent.lastEditTime = ts
            folderDao.updateFolder(parent)
        }
        return parent
    }

    /**
     * The cached rootFolder object is reused, so its child lists are cleared by hand; the other
     * folders are fresh rows and start with empty lists. scannedCount restarts so the new scan
     * counts alone.
     */
    suspend fun reloadFromDb(context: Context) {
        withContext(Dispatchers.IO) {
            aiFolders.clear()
            aiDocuments.clear()
            aiFiles.clear()
            rootFolder.melbeNoList.clear()
            rootFolder.aiDocumentList.clear()
            aiFolders.add(rootFolder)
            aiFolders.addAll(folderDao.getAllFolders())
            aiDocuments.addAll(documentDao.getAll())
            aiFiles.addAll(fileDao.getAll())
            scannedCount = 0
            scanFolder(context, rootFolder)
        }
    }

    suspend fun combineDocuments(context: Context, aiDocument: AiDocument, other: AiDocument) {
        withContext(Dispatchers.IO) {
            // other is passed as a whole source document with no pages, so the outcome follows
            // mergeIntoDocument's handling of the documents argument.
            mergeIntoDocument(context, aiDocument, ArrayList(), listOf(other), null, null)
        }
    }

    suspend fun saveDocument(
        context: Context,
        melbeNo: MelbeNo,
        files: ArrayList<AiFile>,
        name: String,
        notify: Boolean = false
    ): AiDocument? {
        return withContext(Dispatchers.IO) {
            // Returns null without saving unless melbeNo already holds a document with exactly
            // this display name.
            val document = melbeNo.aiDocumentList.firstOrNull { it.displayName == name } ?: return@withContext null
            // files are moved into the existing document by mergeIntoDocument, which may also
            // delete source documents left without pages.
            mergeIntoDocument(context, document, files, emptyList(), null, null)
            if (notify) {
                scheduleDocumentSync(context, document)
            }
            document
        }
    }

    /**
     * The directory is made and the row inserted before the folder is linked under parentFolder
     * and added to aiFolders; the new folder's dirPath is the parent's relative path.
     */
    suspend fun createFolder(context: Context, name: String, parentFolder: MelbeNo): MelbeNo {
        return withContext(Dispatchers.IO) {
            val melbeNo = MelbeNo(parentFolder.getRelativePath(), name, name, 0, 0, null, "", "")
            File(melbeNo.getFullPath(context)).mkdirs()
            folderDao.insertFolder(melbeNo)
            parentFolder.melbeNoList.add(melbeNo)
            aiFolders.add(melbeNo)
            melbeNo
        }
    }

    /**
     * Only rows and in-memory entries change; the document directories stay on disk. In-memory
     * removal matches by docUuid through removeDocumentsByPath.
     */
    suspend fun deleteDocuments(context: Context, melbeNo: MelbeNo, documents: List<AiDocument>, notify: Boolean) {
        withContext(Dispatchers.IO) {
            for (document in documents) {
                documentDao.delete(document)
            }
            melbeNo.removeAiDocuments(documents)
            removeDocumentsByPath(documents.mapTo(HashSet()) { it.docUuid })
            if (notify) {
                notifyDocumentsRemoved(context, documents.map { it.docUuid })
            }
        }
    }

    /**
     * Rows are deleted one by one, and removeAll drops list entries equal to the given files; the
     * page files on disk are not removed here.
     */
    suspend fun deleteFiles(
        context: Context,
        aiDocument: AiDocument,
        files: List<AiFile>,
        notify: Boolean = true,
        updateTime: Boolean = true
    ) {
        withContext(Dispatchers.IO) {
            for (file in files) {
                fileDao.delete(file)
            }
            val removed = files.toSet()
            aiDocument.aiFileList.removeAll(removed)
            aiFiles.removeAll(removed)
            if (updateTime) {
                updateDocumentFolder(aiDocument)
            }
            if (notify) {
                scheduleDocumentSync(context, aiDocument)
            }
        }
    }

    suspend fun moveFolder(context: Context, melbeNo: MelbeNo, targetFolder: MelbeNo, notify: Boolean, updateTime: Boolean) {
        withContext(Dispatchers.IO) {
            // The old parent is found from melbeNo.dirPath, so that field must still hold the old
            // location when this is called. The same field picks the folder touched when
            // updateTime is set.
            findFolderByPath(melbeNo.dirPath)?.melbeNoList?.remove(melbeNo)
            // Only the tree link and the row change; the folder's directory is not moved and its
            // dirPath is written as it stands.
            targetFolder.melbeNoList.add(melbeNo)
            folderDao.updateFolder(melbeNo)
            if (updateTime) {
                touchParentOfFolder(melbeNo)
            }
            if (notify) {
                syncFolderFiles(context, melbeNo)
            }
        }
    }

    suspend fun moveDocumentsToFolder(context: Context, melbeNo: MelbeNo, documents: ArrayList<AiDocument>) {
        withContext(Dispatchers.IO) {
            for (document in documents) {
                // The directory moves first; a failed rename throws and stops the remaining documents.
                val oldRelativePath = document.relativePath
                val oldDir = File(document.getFullPath(context))
                // The new location joins the files directory, the target folder's getPath and the
                // document's fileName.
                val newDir = File("${context.filesDir}/${melbeNo.getPath()}/${document.fileName}")
                if (oldDir.exists()) {
                    newDir.parentFile?.mkdirs()
                    if (!oldDir.renameTo(newDir)) {
                        error("move document failed: ${document.docUuid}")
                    }
                }
                // This lookup must run before dirPath is reassigned, since it finds the old folder
                // by the old path.
                findFolderByPath(document.dirPath)?.removeAiDocuments(listOf(document))
                document.dirPath = melbeNo.getPath()
                // The pages follow the document to its new path.
                val pages = document.aiFileList.copyWithoutNulls()
                // Pages still under the old path take document.relativePath as read after dirPath
                // changed; pages with another dirPath are left alone.
                pages.forEach { if (it.dirPath == oldRelativePath) it.dirPath = document.relativePath }
                if (pages.isNotEmpty()) fileDao.upsert(pages)
                melbeNo.aiDocumentList.add(document)
                documentDao.update(document)
            }
            // A single sync request for the target folder follows all the moves.
            syncFolderFiles(context, melbeNo)
        }
    }

    /**
     * Copies the files of pages into aiDocument under unique names, writes every row change in one
     * Room transaction, mirrors it in memory, then deletes the sources and requests a sync.
     * Documents in documents take part as sources: they are stamped, renumbered and deleted once
     * no pages remain, but only pages listed in pages are copied.
     */
    suspend fun mergeIntoDocument(
        context: Context,
        aiDocument: AiDocument,
        pages: ArrayList<AiFile>,
        documents: List<AiDocument>,
        newName: String?,
        onProgress: ((Int) -> Unit)?
    ) {
        val targetPath = aiDocument.getRelativePath()
        // Duplicate fileIds collapse to one entry, and pages already in the target are skipped.
        val movingFiles = pages.copyWithoutNulls()
            .distinctBy { it.fileId }
            .filter { it.dirPath != targetPath }
        val wholeDocuments = documents.copyWithoutNulls()
        val sourceDocumentByFile = LinkedHashMap<Long, AiDocument>(movingFiles.size)
        for (file in movingFiles) {
            // If any page's dirPath matches no cached document, the method returns before anything
            // is written.
            val sourceDocument = findDocumentByPath(file.dirPath) ?: return
            sourceDocumentByFile[file.fileId] = sourceDocument
        }
        // Sources are the whole documents plus each moving page's document, once per docId.
        val sourceDocuments = (wholeDocuments + movingFiles.map { sourceDocumentByFile.getValue(it.fileId) })
            .distinctBy { it.docId }
        if (sourceDocuments.any { it.docId == aiDocument.docId }) {
            throw IllegalArgumentException("cannot migrate a page into its current document")
        }

        // Nothing to move: at most rename the target document.
        if (movingFiles.isEmpty() && sourceDocuments.isEmpty()) {
            // Only a new, different name is written; an unchanged name leaves the document alone.
            if (newName != null && aiDocument.displayName != newName) {
                var ts = System.currentTimeMillis()
                if (ts > TimestampClock.lastTimestamp) {
                    TimestampClock.lastTimestamp = ts
                } else {
                    ts = TimestampClock.lastTimestamp + 1L
                    TimestampClock.lastTimestamp = ts
                }
                val editTime = nextTimestampForDocuments(ts, aiDocument)
                // The row is written from a copy before the cached object changes, so a failed
                // update leaves memory as it was.
                documentDao.update(aiDocument.copy(displayName = newName, lastEditTime = editTime))
                aiDocument.displayName = newName
                aiDocument.lastEditTime = editTime
                scheduleDocumentSync(context, aiDocument)
            }
            return
        }

        var ts = System.currentTimeMillis()
        if (ts > TimestampClock.lastTimestamp) {
            TimestampClock.lastTimestamp = ts
        } else {
            ts = TimestampClock.lastTimestamp + 1L
            TimestampClock.lastTimestamp = ts
        }
        // One edit time is shared by every row this merge writes.
        val editTime = nextTimestampForDocuments(ts, aiDocument, *sourceDocuments.toTypedArray())
        val targetDir = File(aiDocument.getFullPath(context))
        targetDir.mkdirs()
        // Seeding with the target's page names keeps moved pages from taking a name already used
        // in the document, while uniqueFileName also checks the disk.
        val usedNames = LinkedHashSet<String>()
        for (file in aiDocument.aiFileList.copyWithoutNulls()) {
            usedNames.add(file.fileName)
        }
        val movedPairs = ArrayList<Pair<AiFile, AiFile>>(movingFiles.size)
        val createdFiles = ArrayList<File>(movingFiles.size)
        val sourceFileById = movingFiles.associate { it.fileId to File(it.getFilePath(context)) }
        // All source files are checked before any copy, so one missing file ends the call with
        // nothing changed.
        if (!sourceFileById.values.all { it.exists() }) {
            return
        }

        // Copied files are removed again if anything fails before the database commit.
        var committed = false
        try {
            var index = 0
            for (source in movingFiles) {
                val newFileName = uniqueFileName(targetDir, source.fileName, usedNames)
                usedNames.add(newFileName)
                // moved is a copy, leaving the source object unchanged until the commit. New pages
                // go after existing ones: a target with 3 pages gets orders 3 and 4 for two moved
                // pages.
                val moved = source.copy(
                    dirPath = targetPath,
                    fileName = newFileName,
                    lastEditTime = editTime,
                    pageOrder = aiDocument.aiFileList.size + index
                )
                val sourceFile = sourceFileById.getValue(source.fileId)
                val targetFile = File(moved.getFilePath(context))
                // The target is recorded before copying so a partly copied file is removed as
                // well.
                createdFiles.add(targetFile)
                try {
                    sourceFile.copyRecursively(targetFile)
                } catch (e: FileNotFoundException) {
                    for (file in createdFiles) {
                        FileUtils.deleteRecursively(file)
                    }
                    return
                }
                if (!sourceFile.exists() || !targetFile.exists()) {
                    for (file in createdFiles) {
                        FileUtils.deleteRecursively(file)
                    }
                    return
                }
                movedPairs.add(source to moved)
                // The callback receives the number of pages copied so far, from 1 to the number of
                // moving pages.
                onProgress?.invoke(index + 1)
                index++
            }

            val movedIds = movingFiles.mapTo(HashSet()) { it.fileId }
            // Only target pages whose pageOrder differs from their position are rewritten; orders
            // 0, 2, 3 become 0, 1, 2, so two rows change.
            val reindexedTargetFiles = aiDocument.getResolvedAiFiles().mapIndexedNotNull { position, file ->
                file.takeUnless { it.pageOrder == position }?.copy(lastEditTime = editTime, pageOrder = position)
            }
            val reindexedFiles = ArrayList<AiFile>()
            val updatedDocuments = ArrayList<AiDocument>()
            val emptiedDocuments = ArrayList<AiDocument>()
            for (document in sourceDocuments) {
                // Remaining pages of each source are renumbered from 0; a source with none left is
                // deleted instead of updated.
                val remaining = document.getResolvedAiFiles().filter { it.fileId !in movedIds }
                if (remaining.isEmpty()) {
                    emptiedDocuments.add(document)
                } else {
                    remaining.forEachIndexed { position, file ->
                        if (file.pageOrder != position) {
                            reindexedFiles.add(file.copy(lastEditTime = editTime, pageOrder = position))
                        }
                    }
                    updatedDocuments.add(document.copy(lastEditTime = editTime))
                }
            }
            val updatedTarget = aiDocument.copy(displayName = newName ?: aiDocument.displayName, lastEditTime = editTime)
            // Folders holding any involved document are stamped once each, excluding the root.
            val affectedFolders = (sourceDocuments + aiDocument)
                .mapNotNull { findFolderByPath(it.dirPath) }
                .filter { it.getPath() != rootFolder.getPath() }
                .distinctBy { it.folderId }
            val updatedFolders = affectedFolders.map { it.copy(lastEditTime = editTime) }
            // Moved pages are written with update on their existing fileIds, so their rows now
            // point at the target document and new names.
            val fileUpdates = reindexedFiles + (movedPairs.map { it.second } + reindexedTargetFiles)
            // Either all these writes land or none do; a failure leaves committed false, so the
            // catch removes the copied files.
            AppDatabase.getInstance(context).withTransaction {
                for (file in fileUpdates) {
                    fileDao.update(file)
                }
                documentDao.update(updatedTarget)
                for (document in updatedDocuments) {
                    documentDao.update(document)
                }
                for (document in emptiedDocuments) {
                    documentDao.delete(document)
                }
                for (folder in updatedFolders) {
                    folderDao.updateFolder(folder)
                }
            }
            // From here the rows point at the copies, so later failures must not delete them.
            committed = true

            // Mirror the committed changes in memory.
            val reindexedTargetById = reindexedTargetFiles.associateBy { it.fileId }
            for (file in aiDocument.aiFileList.copyWithoutNulls()) {
                val updated = reindexedTargetById[file.fileId]
                if (updated != null) {
                    file.pageOrder = updated.pageOrder
                    file.lastEditTime = updated.lastEditTime
                }
            }
            // The caller's page objects are updated in place and appended to the target's list,
            // rather than the copies built above.
            for ((source, moved) in movedPairs) {
                source.dirPath = moved.dirPath
                source.fileName = moved.fileName
                source.pageOrder = moved.pageOrder
                source.lastEditTime = moved.lastEditTime
                aiDocument.aiFileList.add(source)
            }
            aiDocument.displayName = updatedTarget.displayName
            aiDocument.lastEditTime = editTime
            val reindexedById = reindexedFiles.associateBy { it.fileId }
            for (document in sourceDocuments) {
                // Memory is rebuilt from each source's own aiFileList, applying the page orders
                // written in the transaction.
                val remaining = document.aiFileList.copyWithoutNulls().filter { it.fileId !in movedIds }
                for (file in remaining) {
                    val updated = reindexedById[file.fileId]
                    if (updated != null) {
                        file.pageOrder = updated.pageOrder
                        file.lastEditTime = updated.lastEditTime
                    }
                }
                document.aiFileList = ArrayList(remaining)
                document.lastEditTime = editTime
            }
            for (document in emptiedDocuments) {
                findFolderByPath(document.dirPath)?.removeAiDocuments(listOf(document))
                // The flat list is replaced rather than edited in place.
                aiDocuments = aiDocuments.copyWithoutNulls().filterNotTo(ArrayList()) { it.docId == document.docId }
                document.aiFileList.clear()
            }
            for (folder in affectedFolders) {
                folder.lastEditTime = editTime
            }

            // Source files of documents that still exist are removed one by one; emptied documents go as a whole.
            val emptiedIds = emptiedDocuments.mapTo(HashSet()) { it.docId }
            for (pair in movedPairs) {
                val source = pair.first
                // Pages from surviving documents are deleted one by one because their directory
                // stays; emptied documents lose their whole directory below.
                if (sourceDocumentByFile.getValue(source.fileId).docId !in emptiedIds) {
                    FileUtils.deleteRecursively(sourceFileById.getValue(source.fileId))
                }
            }
            for (document in emptiedDocuments) {
                FileUtils.deleteRecursively(File(document.getFullPath(context)))
            }
            // Blank uuids are skipped, so documents never uploaded add nothing to the removal
            // request.
            val removedUuids = emptiedDocuments.mapNotNullTo(LinkedHashSet()) { document ->
                document.docUuid.takeUnless { it.isBlank() }
            }
            if (removedUuids.isNotEmpty()) {
                SyncTrigger.syncPendingUuids(removedUuids)
            }

            // Changed uuids are the surviving sources plus the target, without blanks or repeats.
            val changedUuids = sourceDocuments.asSequence()
                .filterNot { it.docUuid in removedUuids }
                .map { it.docUuid }
                .plus(aiDocument.docUuid)
                .filter { it.isNotBlank() }
                .distinct()
                .toList()
            // The change counts as synced when any involved document has an upload timestamp.
            val synced = (sourceDocuments + aiDocument).any { it.uploadTimestamp > 0L }
            notifyChanged(context, documentUuids = changedUuids, synced = synced)
            if (removedUuids.isNotEmpty()) {
                notifyDocumentsRemoved(context, removedUuids)
            }
        } catch (e: Throwable) {
            // The copies are removed only when the transaction never committed, and the error is
            // always rethrown.
            if (!committed) {
                for (file in createdFiles) {
                    FileUtils.deleteRecursively(file)
                }
            }
            throw e
        }
    }

    suspend fun mergeFolders(context: Context, melbeNo: MelbeNo, targetFolder: MelbeNo) {
        withContext(Dispatchers.IO) {
            // A copy is passed because moving removes each document from melbeNo's own list.
            // Subfolders stay where they are.
            moveDocumentsToFolder(context, targetFolder, ArrayList(melbeNo.aiDocumentList))
        }
    }

    /**
     * Deletes the documents of folder: pages, rows and directories. With deleteFiles the cloud
     * copies are queued for deletion too.
     */
    suspend fun moveFilesToFolder(context: Context, folder: MelbeNo, documents: List<AiDocument>, deleteFiles: Boolean) {
        DeleteAiDocument(documents, this, context, folder, deleteFiles).run()
    }

    /**
     * Deletes pages of aiDocument. deleteFromDisk renumbers the remaining pages; removeDocument also
     * saves the document and queues its cloud copy.
     */
    suspend fun moveDocumentPages(context: Context, aiDocument: AiDocument, files: List<AiFile>, deleteFromDisk: Boolean, removeDocument: Boolean) {
        DeleteAiFile(files, aiDocument, this, context, deleteFromDisk, removeDocument).run()
    }

    suspend fun moveDocumentPagesDefault(context: Context, aiDocument: AiDocument, files: List<AiFile>) {
        moveDocumentPages(context, aiDocument, files, true, false)
    }

    /** Creates a folder named name inside parentFolder. */
    suspend fun importFile(context: Context, name: String, parentFolder: MelbeNo): MelbeNo {
        return createMelbeNoCoroutine(parentFolder, name, context)
    }

    /** Creates a document named name in folder from copies of the given pages. */
    suspend fun addFilesToFolder(context: Context, folder: MelbeNo, aiFiles: ArrayList<AiFile>, name: String, progressListener: ProgressListener? = null): AiDocument {
        return saveAiDocumentCoroutine(folder, name, context, aiFiles, progressListener, false)
    }

    /** Moves the documents into folder (directories, rows and lists). */
    suspend fun addFileToFolder(context: Context, folder: MelbeNo, documents: ArrayList<AiDocument>) {
        moveAiDocumentToMelbeNo(documents, folder, context)
    }

    /**
     * Writes the page row with a new edit time (the page's own one when keepEditTime) and touches
     * its document and folder.
     */
    fun updateAiFile(aiFile: AiFile, keepEditTime: Boolean) {
        // aiFile is passed both as the row to write and as the second argument; keepEditTime
        // chooses between its current stamp and MonotonicClock.nowMillis().
        updateAiFileCoroutine(this, aiFile, if (keepEditTime) aiFile.lastEditTime else MonotonicClock.nowMillis(), aiFile)
    }

    /** Stores the new page order (pageOrder) of the files of one document. */
    fun updateAiFilePageOrder(files: List<AiFile>) {
        UpdateAiFilePageOrderJob(files, this).run()
    }

    /**
     * Deletes folder from parentFolder with its subfolders, documents and directory. Unless
     * localOnly, and with deleteLocalFiles, the cloud copies are queued for deletion.
     */
    suspend fun mergeFolders(context: Context, parentFolder: MelbeNo, folder: MelbeNo, localOnly: Boolean, deleteLocalFiles: Boolean) {
        // This overload differs from the other mergeFolders only by its extra Boolean parameters.
        deleteMelbeNo(this, context, folder, localOnly, parentFolder, deleteLocalFiles)
    }

    companion object {
        @Volatile
        private var instance: FileDataRepo? = null

        /**
         * The volatile read returns an existing instance without locking; creation is checked
         * again inside synchronized so two threads never build two instances. Later calls ignore
         * their context argument.
         */
        fun getInstance(context: Context): FileDataRepo {
            return instance ?: synchronized(this) {
                instance ?: FileDataRepo(context).also { instance = it }
            }
        }

        /**
         * Lets callers write FileDataRepo[context] for getInstance(context).
         */
        operator fun get(context: Context): FileDataRepo = getInstance(context)

        /** Queues the cloud copies of the removed documents for deletion and asks for a sync. */
        fun removeDocuments(context: Context, uuids: Collection<String>) {
            getInstance(context).notifyDocumentsRemoved(context, uuids)
        }
        /**
         * True when the page's file path is non-empty and differs from its display path.
         */
        fun hasPendingRename(aiFile: AiFile, context: Context): Boolean {
            val path = aiFile.getFilePath(context)
            return path.isNotEmpty() && path != aiFile.getDisplayPath(context)
        }
    }
}
