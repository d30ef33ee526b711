/*
 * Declares the local storage contract used by sync: loading local state, saving checkpoints, and
 * applying folder, document and page changes. Only loadState, saveCheckpoint, applyFolderChanges
 * and applyPageChanges have no body. Every other member defaults to a no-op, an empty change,
 * false, or its own input.
 */
package app.sync7

import app.sync.manifest.Document
import app.sync.manifest.Folder
import app.sync5.PullDelete
import java.util.AbstractCollection
import lorbetor.PullBlob

interface LocalSyncDao {
    suspend fun loadState(): LocalRecord?

    suspend fun saveCheckpoint(checkpoint: SyncCheckpoint)

    suspend fun readRetirement(): LocalChange = LocalChange.EMPTY

    /**
     * By default this returns change untouched and ignores record and retirementAtStart.
     */
    suspend fun applyWithRetirement(
        record: LocalRecord,
        change: LocalChange,
        retirementAtStart: LocalOnlyDeletionRetirement = LocalOnlyDeletionRetirement()
    ): LocalChange = change

    suspend fun applyFolderChanges(
        folderDeletes: List<PullDelete>,
        docDeletes: List<PullDelete>
    ): List<Any>

    suspend fun pruneStaleEntries(folders: AbstractCollection<String>, docs: AbstractCollection<String>) = Unit

    suspend fun pruneStalePages(folderUuids: Collection<String>, docUuids: Collection<String>) = Unit

    /**
     * By default this reports false without recording anything.
     */
    suspend fun markRemoteMissing(uuid: String, deletedUpdatedAt: Long) = false

    suspend fun clearRetiredRecords(records: LinkedHashMap<String, Long>) = Unit

    suspend fun pruneStaleFolders(
        zipFolders: LinkedHashMap<String, Long>,
        confirmedDeletedFolders: LinkedHashMap<String, Long>,
        redundantFolders: LinkedHashMap<String, Long>
    ) = Unit

    suspend fun pruneStaleDocs(
        zipDocs: LinkedHashMap<String, Long>,
        confirmedDeletedDocs: LinkedHashMap<String, Long>,
        redundantDocs: LinkedHashMap<String, Long>
    ) = Unit

    suspend fun applyPageChanges(
        folderDeletes: List<Folder>,
        docDeletes: List<Document>,
        folderUpserts: List<Folder>,
        docUpserts: List<Document>,
        blobDownloads: List<PullBlob>
    ): List<Any>
}
