/*
 * Implements LocalSyncDao for one account by running each step on the IO dispatcher and passing
 * googleId as the account to every repository call it makes. loadState reads the library snapshot
 * under a mutex kept in the companion object, so it is shared by all instances. readRetirement
 * merges three repository summaries into one LocalChange, and applyWithRetirement filters such a
 * change against a LocalRecord before recording it. Most write steps build an action object around
 * this manager and run its execute call.
 */
package app.sync7

import android.content.Context
import app.data.FileDataRepo
import app.sync.manifest.Document
import app.sync.manifest.Folder
import app.sync5.PullDelete
import app.sync.repo.SyncLocalOnlyDeletionRepo
import app.sync.repo.RemoteOperations
import java.util.AbstractCollection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import lorbetor.PullBlob
import pdf.scanner.scannerapp.free.pdfscanner.data.db.AppDatabase

class LocalRecordManager(
    context: Context,
    val googleId: String,
    val operationRepo: RemoteOperations,
    val localOnlyDeletionRepo: SyncLocalOnlyDeletionRepo,
) : LocalSyncDao {

    /**
     * The application context is kept so the repository and database singletons below are not tied
     * to a shorter-lived context.
     */
    val appContext: Context = context.applicationContext
    val fileDataRepo = FileDataRepo.getInstance(appContext)
    /**
     * ReadLockedLambda reads folders, documents and files through this field.
     */
    val database = AppDatabase.getInstance(appContext)

    companion object {
        // Because it lives in the companion object, one lock guards snapshot loads across every
        // LocalRecordManager, even ones for different accounts.
        val mutex = Mutex()
    }

    /**
     * loadLibrarySnapshot runs under the shared mutex, and withLock releases it even if the read
     * throws.
     */
    override suspend fun loadState(): LocalRecord? = withContext(Dispatchers.IO) {
        mutex.withLock {
            loadLibrarySnapshot(this@LocalRecordManager)
        }
    }

    /**
     * Not guarded by the mutex. Remote deletes and page-delete updates come from the queued
     * operations, deferred deletes from the deferred queue, and local-only deletions from the
     * local-only deletion snapshot.
     */
    override suspend fun readRetirement(): LocalChange = withContext(Dispatchers.IO) {
        val pending = operationRepo.loadSummary(googleId)
        val deferred = operationRepo.loadDeferredSummary(googleId)
        val retirement = localOnlyDeletionRepo.loadSnapshot(googleId)
        // Fields not overridden here, including deletedFolders and deletedDocs, keep the values
        // loaded by loadSummary.
        pending.copy(
            deferredRemoteDeleteFolders = deferred.deferredRemoteDeleteFolders,
            deferredRemoteDeleteDocs = deferred.deferredRemoteDeleteDocs,
            localOnlyDeletedFolders = retirement.localOnlyDeletedFolders,
            localOnlyDeletedDocs = retirement.localOnlyDeletedDocs,
            localOnlyDeletedPages = retirement.localOnlyDeletedPages,
        )
    }

    override suspend fun applyWithRetirement(
        record: LocalRecord,
        change: LocalChange,
        retirementAtStart: LocalOnlyDeletionRetirement,
    ): LocalChange = withContext(Dispatchers.IO) {
        // Hash sets give fast membership checks for the filters below; an empty record keeps every
        // deletion.
        val liveFolderIds = record.folders.mapTo(HashSet()) { it.folderUuid }
        val liveDocIds = record.docs.mapTo(HashSet()) { it.docUuid }
        // Page deletions are keyed by file uuid, so an entry is dropped when any document in the
        // record still has a page with that file.
        val liveFileIds = record.docs
            .flatMapTo(HashSet()) { it.pages.map { page -> page.fileUuid } }
        // Only deletions whose ids are no longer present locally are kept
        val persisted = change.copy(
            deletedFolders = change.deletedFolders.filterKeys { it !in liveFolderIds },
            deletedDocs = change.deletedDocs.filterKeys { it !in liveDocIds },
            pageDeleteUpdatedDocs = change.pageDeleteUpdatedDocs.filterKeys { it !in liveFileIds },
        )
        // Only the filtered copy is recorded and returned. For example, deletedDocs {a, b} with
        // doc b still present persists only {a}.
        localOnlyDeletionRepo.recordAllLevels(
            accountUuid = googleId,
            folders = LinkedHashMap(persisted.deletedFolders),
            documents = LinkedHashMap(persisted.deletedDocs),
            pages = LinkedHashMap(persisted.pageDeleteUpdatedDocs),
        )
        persisted
    }

    override suspend fun saveCheckpoint(
        checkpoint: SyncCheckpoint,
    ): Unit = withContext(Dispatchers.IO) {
        // MarkSyncedAction gets the checkpoint and this manager; nothing here takes the mutex.
        MarkSyncedAction(checkpoint, this@LocalRecordManager).execute()
    }

    override suspend fun applyFolderChanges(
        folderDeletes: List<PullDelete>,
        docDeletes: List<PullDelete>,
    ): List<Any> = withContext(Dispatchers.IO) {
        // The action's result list is returned unchanged.
        ApplyDeleteAction(this@LocalRecordManager, folderDeletes, docDeletes).execute()
    }

    override suspend fun applyPageChanges(
        folderDeletes: List<Folder>,
        docDeletes: List<Document>,
        folderUpserts: List<Folder>,
        docUpserts: List<Document>,
        blobDownloads: List<PullBlob>,
    ): List<Any> = withContext(Dispatchers.IO) {
        // Argument order differs from the parameter order: upserts come first, then this manager,
        // then the deletes and blob downloads.
        ApplyDownloadAction(
            folderUpserts,
            docUpserts,
            this@LocalRecordManager,
            folderDeletes,
            docDeletes,
            blobDownloads,
        ).execute()
    }

    override suspend fun pruneStaleEntries(
        folders: AbstractCollection<String>,
        docs: AbstractCollection<String>,
    ): Unit = withContext(Dispatchers.IO) {
        // The folder and then the doc collections go to ClearDeferredDeleteAction as given.
        ClearDeferredDeleteAction(this@LocalRecordManager, folders, docs).execute()
    }

    override suspend fun pruneStalePages(
        folderUuids: Collection<String>,
        docUuids: Collection<String>,
    ): Unit = withContext(Dispatchers.IO) {
        // Forwards both uuid collections to ClearRemoteDeletesAction.
        ClearRemoteDeletesAction(this@LocalRecordManager, folderUuids, docUuids).execute()
    }

    override suspend fun clearRetiredRecords(
        records: LinkedHashMap<String, Long>,
    ): Unit = withContext(Dispatchers.IO) {
        // The ordered map of records goes to ClearPageDeleteUpdatesAction as is.
        ClearPageDeleteUpdatesAction(this@LocalRecordManager, records).execute()
    }

    override suspend fun pruneStaleFolders(
        zipFolders: LinkedHashMap<String, Long>,
        confirmedDeletedFolders: LinkedHashMap<String, Long>,
        redundantFolders: LinkedHashMap<String, Long>,
    ): Unit = withContext(Dispatchers.IO) {
        // The three folder maps are passed in the same order as the parameters.
        ClearObservedLocalDeletesAction(
            this@LocalRecordManager,
            zipFolders,
            confirmedDeletedFolders,
            redundantFolders,
        ).execute()
    }

    override suspend fun pruneStaleDocs(
        zipDocs: LinkedHashMap<String, Long>,
        confirmedDeletedDocs: LinkedHashMap<String, Long>,
        redundantDocs: LinkedHashMap<String, Long>,
    ): Unit = withContext(Dispatchers.IO) {
        // Mirrors pruneStaleFolders for documents, through ClearObservedRemoteDeletesAction.
        ClearObservedRemoteDeletesAction(
            this@LocalRecordManager,
            zipDocs,
            confirmedDeletedDocs,
            redundantDocs,
        ).execute()
    }

    override suspend fun markRemoteMissing(
        uuid: String,
        deletedUpdatedAt: Long,
    ): Boolean = withContext(Dispatchers.IO) {
        // The repository's boolean is returned directly, with no lock and no further checks.
        localOnlyDeletionRepo.tryMarkDeleted(googleId, uuid, deletedUpdatedAt)
    }
}
