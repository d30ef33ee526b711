package app.sync7

import android.content.Context
import app.data.FileDataRepo
import app.drive2.DriveFileInfo
import app.sync.manifest.Folder
import app.sync.repo.SyncLocalOnlyDeletionRepo
import app.sync.repo.RemoteOperations
import java.util.AbstractCollection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import pdf.scanner.scannerapp.free.pdfscanner.data.db.AppDatabase

/**
 * Per-account local sync store. Every operation switches to Dispatchers.IO and passes googleId to
 * the repositories.
 */
class LocalRecordManager(
    context: Context,
    val googleId: String,
    val operationRepo: RemoteOperations,
    val localOnlyDeletionRepo: SyncLocalOnlyDeletionRepo,
) : LocalSyncDao {

    /**
     * Keeps the application context so the manager does not hold on to a shorter-lived context.
     */
    val appContext: Context = context.applicationContext
    val fileDataRepo = FileDataRepo.getInstance(appContext)
    val database = AppDatabase.getInstance(appContext)

    /**
     * One mutex for the whole class, so reads serialize across all managers, including those for
     * other accounts.
     */
    private companion object {
        val mutex = Mutex()
    }

    /**
     * readLocked runs under the shared mutex, and withLock releases it even if the read throws.
     */
    override suspend fun read(): LocalRecord = withContext(Dispatchers.IO) {
        mutex.withLock {
            readLocked(this@LocalRecordManager)
        }
    }

    /**
     * Not guarded by the mutex. Pushed sets come from pending ids only, while reset and export
     * sets also include claimed ids. Deletions come from the local-only deletion snapshot.
     */
    override suspend fun readLocalChange(): LocalChange = withContext(Dispatchers.IO) {
        val pendingIds = operationRepo.getPendingIds(googleId)
        val claimedIds = operationRepo.getPendingAndClaimedIds(googleId)
        val retirement = localOnlyDeletionRepo.loadSnapshot(googleId)
        LocalChange(
            pushedFolders = pendingIds.pushedFolders,
            pushedDocs = pendingIds.pushedDocs,
            pushedPageDeletionDocs = pendingIds.pushedPageDeletionDocs,
            resetPageUpdateDocs = claimedIds.resetPageUpdateDocs,
            exportBackupDocs = claimedIds.exportBackupDocs,
            deletedFolders = retirement.deletedFolders,
            deletedDocs = retirement.deletedDocs,
            pageDeleteUpdatedDocs = retirement.pageDeleteUpdatedDocs,
        )
    }

    override suspend fun reconcileLocalOnlyDeletions(
        record: LocalRecord,
        change: LocalChange,
        retirement: Retirement,
    ): Map<String, Long> = withContext(Dispatchers.IO) {
        // Live ids from the current record. Hash sets keep each filter lookup constant time.
        val liveFolderIds = record.folders.mapTo(HashSet()) { it.uuid }
        val liveDocIds = record.docs.mapTo(HashSet()) { it.docUuid }
        // Page deletions are keyed by file uuid, so they are checked against page file ids, not
        // doc ids.
        val liveFileIds = record.docs
            .flatMapTo(HashSet()) { it.pages.map { page -> page.fileUuid } }
        // Only deletions whose ids are no longer present locally are kept
        val persisted = change.copy(
            deletedFolders = change.deletedFolders.filterKeys { it !in liveFolderIds },
            deletedDocs = change.deletedDocs.filterKeys { it !in liveDocIds },
            pageDeleteUpdatedDocs = change.pageDeleteUpdatedDocs.filterKeys { it !in liveFileIds },
        )
        // Both the unfiltered change and the filtered copy are passed on. For example, deletedDocs
        // {a, b} with doc b still present persists only {a}.
        localOnlyDeletionRepo.recordAllLevels(
            googleId = googleId,
            change = change,
            retirement = retirement,
            persisted = persisted,
        )
    }

    override suspend fun saveCheckpoint(
        checkpoint: SyncCheckpoint,
    ): Unit = withContext(Dispatchers.IO) {
        operationRepo.saveCheckpoint(checkpoint, googleId)
    }

    override suspend fun applyFolderChanges(
        localFolders: List<Folder>,
        remoteFolders: List<Folder>,
    ): Map<String, Folder> = withContext(Dispatchers.IO) {
        operationRepo.applyFolderChanges(
            localFolders = localFolders,
            remoteFolders = remoteFolders,
        )
    }

    override suspend fun pruneStaleDocs(
        remoteDocs: List<LocalDoc>,
        localDocs: List<LocalDoc>,
    ): Unit = withContext(Dispatchers.IO) {
        operationRepo.pruneStaleDocs(
            remoteDocs = remoteDocs,
            localDocs = localDocs,
            googleId = googleId,
        )
    }

    override suspend fun pruneStalePages(
        missingMarkers: LinkedHashMap<String, Long>,
    ): Unit = withContext(Dispatchers.IO) {
        operationRepo.pruneStalePages(
            missingMarkers = missingMarkers,
            googleId = googleId,
        )
    }

    override suspend fun applyPageChanges(
        docs: List<LocalDoc>,
        remotePages: List<LocalPage>,
        localPages: List<LocalPage>,
        downloadPages: List<DriveFileInfo>,
        uploadPages: List<PageFile>,
    ) = withContext(Dispatchers.IO) {
        operationRepo.applyPageChanges(
            docs = docs,
            remotePages = remotePages,
            localPages = localPages,
            downloadPages = downloadPages,
            uploadPages = uploadPages,
            googleId = googleId,
        )
    }

    override suspend fun markRemoteMissing(
        folders: LinkedHashMap<String, Long>,
        docs: LinkedHashMap<String, Long>,
        pages: LinkedHashMap<String, Long>,
    ): Unit = withContext(Dispatchers.IO) {
        operationRepo.markRemoteMissing(
            folders = folders,
            docs = docs,
            pages = pages,
            googleId = googleId,
        )
    }

    override suspend fun clearRetiredRecords(
        folderIds: AbstractCollection<String>,
        docIds: AbstractCollection<String>,
    ): Unit = withContext(Dispatchers.IO) {
        operationRepo.clearRetiredRecords(
            folderIds = folderIds,
            docIds = docIds,
            googleId = googleId,
        )
    }

    override suspend fun applyWithRetirement(
        folders: LinkedHashMap<String, Long>,
        docs: LinkedHashMap<String, Long>,
        pages: LinkedHashMap<String, Long>,
    ): Unit = withContext(Dispatchers.IO) {
        operationRepo.applyWithRetirement(
            folders = folders,
            docs = docs,
            pages = pages,
            googleId = googleId,
        )
    }

    override suspend fun promoteCreatedRemoteDocumentDelete(
        docUuid: String,
        createdAt: Long,
    ) = withContext(Dispatchers.IO) {
        // The result of tryMarkDeleted is returned unchanged.
        localOnlyDeletionRepo.tryMarkDeleted(googleId, docUuid, createdAt)
    }
}
