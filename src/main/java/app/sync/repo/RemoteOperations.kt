/*
 * Manages a per-account queue of sync operations in SyncDatabase, where each row is keyed by
 * account, action type and item uuid. Public methods add, clear, claim or read rows through the
 * operation DAO, and most of them do the work in chunks of 500 ids. The restore_document rows move
 * between the pending, claimed and deferred states. The other action types are read back as
 * uuid-to-time maps by loadSummary and loadDeferredSummary. scheduleSync, deleteRecord,
 * recordDeletes and removeBlankAndSync group their steps in one Room transaction. The remaining
 * methods issue separate DAO calls, and none of the public entry points touches a table for a
 * blank account id.
 */
package app.sync.repo

import ai.file.model.AiDocument
import ai.file.model.MelbeNo
import androidx.room.withTransaction
import app.data.nextTimestampForDocuments
import app.log.DriveLog
import app.sync.operations.SyncOperationTypes
import app.sync4.SyncOperation
import app.sync5.PullDelete
import app.sync7.LocalChange
import pdf.scanner.scannerapp.free.pdfscanner.drive.sync3.db.SyncDatabase

class RemoteOperations(private val database: SyncDatabase) {

    val folderDao = database.operationDao

    /**
     * Operations live in sync_operation: clears, inserts, fetches and claims all go through
     * operationDao; legacyDao holds the local-only deletions that flushInChunks removes.
     */
    private val documentDao = database.legacyDao

    suspend fun requestSync(accountId: String) {
        if (accountId.isBlank()) return
        // The current time is the cutoff passed to removeOlderThan; the DAO decides which of the
        // account's rows that covers.
        folderDao.removeOlderThan(accountId, System.currentTimeMillis())
        DriveLog.d { "requestSync: done" }
    }

    suspend fun scheduleSync(
        accountId: String,
        document: AiDocument,
        uuids: List<String>,
    ) {
        if (accountId.isBlank()) return
        // A document with an empty uuid is skipped before any timestamp is computed or any row is
        // touched.
        val documentId = document.docUuid.takeIf { it.isNotEmpty() } ?: return
        // One payload timestamp, derived from now and the document, is shared by every page entry
        // queued below.
        val payloadTimestamp =
            nextTimestampForDocuments(System.currentTimeMillis(), document)
        // The restore clear, the page-delete clear and the new page-delete entries commit together
        // or not at all.
        database.withTransaction {
            clearChunked(accountId, "restore_document", listOf(documentId))
            clearChunked(accountId, "publish_document_page_delete", uuids)
            folderDao.enqueue(
                uuids.nonBlank().map { uuid ->
                    newEntry(payloadTimestamp, accountId, "publish_document_page_delete", uuid)
                }
            )
        }
        // pages counts every uuid passed in, not only those that produced entries.
        DriveLog.d { "scheduleSync: documentId=$documentId pages=${uuids.size}" }
    }

    /**
     * Records the cloud delete of the folder and everything under it: the local-only deletion rows
     * are flushed and the remote delete operations enqueued, in one transaction.
     */
    suspend fun deleteRecord(accountId: String, folder: MelbeNo) {
        if (accountId.isBlank()) return
        val facts = folder.factsFromFolder()
        database.withTransaction {
            // withTransaction's block has no receiver, so this is the RemoteOperations instance;
            // any internal helper the action calls on it runs inside this transaction.
            RecordCloudDeleteAction(this, accountId, facts).invoke()
        }
    }

    /**
     * Records the cloud delete of the documents; each document's operation carries its own next
     * edit timestamp.
     */
    suspend fun recordDeletes(accountId: String, documents: List<AiDocument>) {
        if (accountId.isBlank() || documents.isEmpty()) return
        // A single now is read once: it is the base of every document's timestamp and is also
        // handed to the action.
        val now = System.currentTimeMillis()
        val times = LinkedHashMap<String, Long>()
        // Example: documents with uuids a, empty and b give times {a→ts(a), b→ts(b)} in input
        // order; a repeated uuid keeps the timestamp of its last occurrence.
        documents.forEach { document ->
            document.docUuid.takeIf { it.isNotEmpty() }?.let { times[it] = nextTimestampForDocuments(now, document) }
        }
        val facts = documents.factsFromDocuments()
        database.withTransaction {
            RecordCloudDeleteTimesAction(this, accountId, facts, times, now).invoke()
        }
    }

    suspend fun enqueueRemoteDeletes(
        accountId: String,
        folderUuids: Collection<String>,
        documentUuids: Collection<String>,
    ) {
        if (accountId.isBlank()) return
        // These are three separate enqueue passes with no shared transaction; if one fails, the
        // earlier action types stay queued. Document uuids are queued twice, once as a remote
        // document delete and once as a page-delete publish.
        insertChunked(accountId, "delete_remote_folder", folderUuids)
        insertChunked(accountId, "delete_remote_document", documentUuids)
        insertChunked(accountId, "publish_document_page_delete", documentUuids)
    }

    suspend fun enqueueDeferredDeletes(
        accountId: String,
        folderUuids: Collection<String>,
        documentUuids: Collection<String>,
    ) {
        if (accountId.isBlank()) return
        // Unlike enqueueRemoteDeletes, no page-delete entry is added for the documents.
        insertChunked(accountId, "deferred_remote_delete_folder", folderUuids)
        insertChunked(accountId, "deferred_remote_delete_document", documentUuids)
    }

    suspend fun restoreDocument(accountId: String, documentUuid: String) {
        if (accountId.isBlank() || documentUuid.isBlank()) return
        folderDao.enqueue(
            listOf(newEntry(System.currentTimeMillis(), accountId, "restore_document", documentUuid))
        )
        DriveLog.d { "restoreDocument: uuid=$documentUuid" }
    }

    suspend fun restoreDocumentPages(accountId: String, documentUuids: Collection<String>) {
        if (accountId.isBlank()) return
        val inserted = insertChunked(accountId, "restore_document", documentUuids)
        if (inserted > 0) DriveLog.d { "restoreDocumentPages: count=$inserted" }
    }

    suspend fun removeBlankAndSync(accountId: String, documentIds: Set<String>) {
        // Example: {"a", " ", "b"} becomes ["a", "b"], and then two restore entries are enqueued.
        val normalizedIds = documentIds.asSequence()
            .filterNot(String::isBlank)
            .distinct()
            .toList()
        if (accountId.isBlank() || normalizedIds.isEmpty()) return
        // The transaction yields entries.size, so the count is taken only after the clear and the
        // insert have both run.
        val inserted = database.withTransaction {
            clearChunked(accountId, "publish_document_page_delete", normalizedIds)
            val entries = createEntries(normalizedIds, accountId, "restore_document")
            folderDao.enqueue(entries)
            entries.size
        }
        if (inserted > 0) {
            DriveLog.d { "removeBlankAndSync: count=$inserted" }
        }
    }

    suspend fun publishPageDeletes(accountId: String, pageUuids: LinkedHashMap<String, Long>) {
        if (accountId.isBlank() || pageUuids.isEmpty()) return
        // Each page id is passed with the timestamp it was recorded with, and the counts returned
        // by deleteOperation are summed for the log.
        val cleared = pageUuids.entries.sumOf { (pageId, payloadTimestamp) ->
            folderDao.deleteOperation(accountId, "publish_document_page_delete", pageId, payloadTimestamp)
        }
        DriveLog.d { "publishPageDeletes: cleared=$cleared" }
    }

    suspend fun getPendingIds(accountId: String): Set<String> {
        if (accountId.isBlank()) return emptySet()
        // Int.MAX_VALUE lifts any batch limit; the LinkedHashSet keeps the fetch order and drops
        // repeats.
        return folderDao.fetchBatch(accountId, "restore_document", "pending", Int.MAX_VALUE).mapTo(LinkedHashSet()) { it.itemUuid }
    }

    suspend fun getPendingAndClaimedIds(accountId: String): Set<String> {
        if (accountId.isBlank()) return emptySet()
        return buildSet {
            // Pending rows are read before claimed ones, and the set removes any uuid that appears
            // in both.
            for (status in listOf("pending", "claimed")) {
                folderDao.fetchBatch(accountId, "restore_document", status, Int.MAX_VALUE).forEach {
                    add(it.itemUuid)
                }
            }
        }
    }

    /** Restore documents still queued (pending or claimed) for the account. */
    suspend fun getKnownIds(accountId: String): Set<String> = getPendingAndClaimedIds(accountId)

    /** Whether every one of the ids is still queued for restore. */
    suspend fun containsAll(accountId: String, ids: Collection<String>): Boolean =
        getPendingAndClaimedIds(accountId).containsAll(ids)

    /** Moves the given restore documents from pending to claimed. */
    suspend fun claim(accountId: String, ids: Collection<String>) {
        if (accountId.isBlank()) return
        val now = System.currentTimeMillis()
        // Each chunk is moved to claimed with the same now as its update time.
        ids.nonBlank().chunked(500).forEach { chunk ->
            folderDao.updateState(accountId, "restore_document", chunk, "claimed", now)
        }
    }

    suspend fun getPendingSizes(accountId: String): Map<String, Long> {
        if (accountId.isBlank()) return emptyMap()
        val result = LinkedHashMap<String, Long>()
        // A uuid found in both states keeps the claimed row's enqueuedAt, because claimed is
        // fetched second and overwrites the entry.
        for (status in listOf("pending", "claimed")) {
            folderDao.fetchBatch(accountId, "restore_document", status, Int.MAX_VALUE).forEach {
                // The map values are enqueue times, not sizes.
                result[it.itemUuid] = it.enqueuedAt
            }
        }
        return result
    }

    suspend fun loadPending(limit: Int, accountId: String): List<SyncOperation> {
        if (accountId.isBlank() || limit <= 0) return emptyList()
        // The DAO is given the limit and the current time; the returned rows are exactly what the
        // caller gets back.
        val claimed = folderDao.claimRestoreDocuments(accountId, limit, System.currentTimeMillis())
        if (claimed.isNotEmpty()) DriveLog.d { "loadPending: claimed=${claimed.size}" }
        return claimed
    }

    /** Drops the restore intents a sync round settled. */
    suspend fun claimRestoreIntents(accountId: String, uuids: Set<String>) {
        if (accountId.isBlank()) return
        // No status is passed, so rows are removed by uuid in chunks of 500.
        uuids.nonBlank().chunked(500).forEach { chunk -> folderDao.deleteByUuids(accountId, "restore_document", chunk) }
    }

    /**
     * Makes [uuids] the account's deferred restore intents: earlier deferred ones not in the set
     * go back to pending.
     */
    suspend fun replaceDeferredRestoreIntents(accountId: String, uuids: Set<String>) {
        if (accountId.isBlank()) return
        val now = System.currentTimeMillis()
        // Example: deferred {a, b} with uuids {b, c} releases only a, which returns to pending,
        // and then marks b and c as deferred.
        val released = folderDao.fetchBatch(accountId, "restore_document", "deferred", Int.MAX_VALUE)
            .map { it.itemUuid }.filter { it !in uuids }
        // The release runs before the marking, so a uuid that is in the new set ends up deferred
        // even if it was just released.
        released.chunked(500).forEach { chunk -> folderDao.updateState(accountId, "restore_document", chunk, "pending", now) }
        uuids.nonBlank().chunked(500).forEach { chunk -> folderDao.updateState(accountId, "restore_document", chunk, "deferred", now) }
    }

    suspend fun loadDeferredSummary(accountId: String): LocalChange {
        if (accountId.isBlank()) return LocalChange.EMPTY
        val actions = SyncOperationTypes.deferredDeleteActions
        // Only the deferred delete types are requested; filterToMap then splits the returned rows
        // into per-type maps.
        val operations = folderDao.resetOperations(accountId, actions)
        return LocalChange(
            deferredRemoteDeleteFolders = filterToMap("deferred_remote_delete_folder", operations),
            deferredRemoteDeleteDocs = filterToMap("deferred_remote_delete_document", operations),
        )
    }

    suspend fun loadSummary(accountId: String): LocalChange {
        if (accountId.isBlank()) return LocalChange.EMPTY
        val actions = SyncOperationTypes.deleteActions
        // The rows for the three delete types come back from one call and are split by type, so a
        // row of any other type is ignored.
        val operations = folderDao.resetOperations(accountId, actions)
        return LocalChange(
            deletedFolders = filterToMap("delete_remote_folder", operations),
            deletedDocs = filterToMap("delete_remote_document", operations),
            pageDeleteUpdatedDocs = filterToMap("publish_document_page_delete", operations),
        )
    }

    suspend fun enqueueRemoteEntries(
        accountId: String,
        folders: List<PullDelete>,
        documents: List<PullDelete>,
    ) {
        if (accountId.isBlank() || (folders.isEmpty() && documents.isEmpty())) return
        // Each entry's payload timestamp is the trash time reported by the pull, not the current
        // time.
        val folderEntries =
            folders.map { delete ->
                newEntry(
                    delete.trashTimeMillis,
                    accountId,
                    "deferred_remote_delete_folder",
                    delete.uuid
                )
            }
        // Document entries come first and folder entries follow, all in one enqueue call; these
        // uuids are not passed through nonBlank.
        val payload =
            documents.map { delete ->
                newEntry(
                    delete.trashTimeMillis,
                    accountId,
                    "deferred_remote_delete_document",
                    delete.uuid
                )
            }
                .plus(folderEntries)
        folderDao.enqueue(payload)
        DriveLog.d {
            "enqueueRemoteEntries: " +
                "folders=${folders.size}, docs=${documents.size}"
        }
    }

    suspend fun enqueueDeletes(
        accountId: String,
        folderDeletes: LinkedHashMap<String, Long>,
        documentDeletes: LinkedHashMap<String, Long>,
        pageDeletionUpdates: LinkedHashMap<String, Long>,
    ) {
        if (accountId.isBlank()) return
        // Each map entry goes to deleteOperation with its timestamp, and the logged counts are the
        // numbers that call returns.
        val deletedFolders = insertPages(accountId, "delete_remote_folder", folderDeletes)
        val deletedDocs = insertPages(accountId, "delete_remote_document", documentDeletes)
        val deletedPageUpdates = insertPages(
            accountId,
            "publish_document_page_delete",
            pageDeletionUpdates,
        )
        DriveLog.d {
            val totalCount = deletedFolders + deletedDocs + deletedPageUpdates
            "enqueueDeletes: " +
                "folders=$deletedFolders, docs=$deletedDocs, pageUpdates=$deletedPageUpdates, " +
                "total=$totalCount"
        }
    }

    /** Removes the local-only deletion rows of these items, 500 ids per call. */
    internal suspend fun flushInChunks(
        accountId: String,
        itemType: String,
        identifiers: Collection<String>,
    ) {
        // Unlike the other helpers, this one goes through documentDao, and it has no blank-account
        // check of its own.
        identifiers.nonBlank().chunked(500).forEach { chunk ->
            documentDao.deleteByStatuses(accountId, itemType, chunk)
        }
    }

    private suspend fun clearChunked(
        accountId: String,
        actionType: String,
        identifiers: Collection<String>,
    ) {
        // Removes the operations of this action type for the ids, at most 500 ids per DAO call.
        identifiers.nonBlank().chunked(500).forEach { chunk ->
            folderDao.deleteByUuids(accountId, actionType, chunk)
        }
    }

    internal fun createEntries(
        uuids: Collection<String>,
        accountId: String,
        actionType: String,
    ): List<SyncOperation> =
        uuids.nonBlank()
            .map { uuid -> newEntry(System.currentTimeMillis(), accountId, actionType, uuid) }

    internal fun newEntry(
        timestamp: Long,
        accountId: String,
        actionType: String,
        identifier: String,
    ): SyncOperation = SyncOperation(timestamp, System.currentTimeMillis(), accountId, actionType, identifier)

    /**
     * The result is the number of entries enqueued over all chunks.
     */
    internal suspend fun insertChunked(
        accountId: String,
        actionType: String,
        identifiers: Collection<String>,
    ): Int = identifiers.nonBlank().chunked(500).sumOf { chunk ->
        val entries = createEntries(chunk, accountId, actionType)
        // Example: 1,200 ids give chunks of 500, 500 and 200, which means three enqueue calls and
        // a result of 1,200.
        folderDao.enqueue(entries)
        // The count is the number of entries built for the chunk, not a figure returned by the
        // DAO.
        entries.size
    }

    private suspend fun insertPages(
        accountId: String,
        actionType: String,
        itemMap: Map<String, Long>,
    ): Int = itemMap.entries.sumOf { (id, timestamp) ->
        folderDao.deleteOperation(accountId, actionType, id, timestamp)
    }

    private fun filterToMap(
        actionType: String,
        operations: List<SyncOperation>,
    ): LinkedHashMap<String, Long> = operations
        .filter { it.operationType == actionType }
        .associateTo(LinkedHashMap()) { it.itemUuid to it.enqueuedAt }
}
