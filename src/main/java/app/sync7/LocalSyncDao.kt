package app.sync7

import app.sync.manifest.Document
import app.sync.manifest.Folder
import java.util.AbstractCollection

/**
 * Only loadState, saveCheckpoint and the two apply methods lack defaults; the rest may be omitted.
 */
interface LocalSyncDao {
    suspend fun loadState(): LocalSyncState

    suspend fun saveCheckpoint(checkpoint: SyncCheckpoint)

    /**
     * Without an override there is nothing to read, so this returns LocalChange.EMPTY.
     */
    suspend fun readRetirement(): LocalChange = LocalChange.EMPTY

    /**
     * By default this returns change unchanged and ignores record and retirementAtStart.
     */
    suspend fun applyWithRetirement(
        record: LocalRecord,
        change: LocalChange,
        retirementAtStart: LocalOnlyDeletionRetirement = LocalOnlyDeletionRetirement()
    ): LocalChange = change

    suspend fun applyFolderChanges(
        folderUpserts: List<LocalFolder>,
        folderDeletes: List<String>
    )

    /**
     * Prune hooks default to doing nothing.
     */
    suspend fun pruneStaleEntries(folders: AbstractCollection<Folder>, docs: AbstractCollection<Document>) = Unit

    suspend fun pruneStalePages(pages: List<LocalPage>, localKeys: List<String>) = Unit

    /**
     * Defaults to false.
     */
    suspend fun markRemoteMissing(uuid: String, deletedUpdatedAt: Long) = false

    suspend fun clearRetiredRecords(records: LinkedHashMap<String, String>) = Unit

    suspend fun pruneStaleFolders(
        zipFolders: LinkedHashMap<String, Folder>,
        confirmedDeletedFolders: LinkedHashMap<String, Folder>,
        redundantFolders: LinkedHashMap<String, Folder>
    ) = Unit

    suspend fun pruneStaleDocs(
        zipDocs: LinkedHashMap<String, Document>,
        confirmedDeletedDocs: LinkedHashMap<String, Document>,
        redundantDocs: LinkedHashMap<String, Document>
    ) = Unit

    suspend fun applyPageChanges(
        pageUpserts: List<LocalPage>,
        pageDeletes: List<String>,
        blobUpdates: List<BlobStateUpdate>,
        localPageIdsToEnqueue: List<String>,
        originBlobKeysToEnqueue: List<String>
    )
}
