package app.sync.repo

import app.share.SharePdfHelper
import app.sync2.SyncDao
import app.sync2.SyncOperationDao
import app.sync4.SyncLocalOnlyDeletion
import app.sync7.LocalChange
import app.sync7.LocalOnlyDeletionRetirement
import kotlin.math.max
import pdf.scanner.scannerapp.free.pdfscanner.drive.sync3.db.SyncDatabase

class SyncLocalOnlyDeletionRepo(val database: SyncDatabase) {
    val deletionDao: SyncDao = database.legacyDao
    val recordDao: SyncOperationDao = database.operationDao

    suspend fun recordInChunks(
        accountUuid: String,
        itemType: String,
        ids: Collection<String>
    ) {
        // Updates go out in batches of 500 IDs per call.
        val distinct = ids.blank().chunked(500)
        distinct.forEach { subset -> recordDao.updateState(accountUuid, itemType, subset) }

    }

    fun isDeleteCandidate(
        retirement: LocalOnlyDeletionRetirement,
        uuid: String,
        timestamp: Long,
        ids: Set<String>
    ): Boolean {
        // No cutoff means never a candidate; a timestamp equal to the cutoff still qualifies.
        val retire = retirement.retireRemoteMissingBefore?.takeIf { timestamp <= it }
        return if( retire == null ) false else uuid !in ids

    }

    suspend fun upsertDeletions(
        accountUuid: String,
        itemType: String,
        ids: Collection<String>
    ) {
        val distinct = ids.blank()
        if (distinct.isEmpty()) return
        val now = System.currentTimeMillis()
        // Existing rows are read in batches of 500 IDs per query.
        val existingTimes = buildList<SyncLocalOnlyDeletion> {
            distinct.chunked(500).forEach { subset ->
                addAll(deletionDao.deleteByStatuses(accountUuid, itemType, subset))
            }

        }.associate { it.itemUuid to it.timestamp }
        // A stored time of 1000 with now at 900 gives 1001; with no stored row, MIN_VALUE + 1
        // loses to now without overflowing.
        val entries = distinct.map { row ->
            val dbTime = existingTimes[row] ?: Long.MIN_VALUE
            // Always later than both now and the stored time
            val dbTm = max(now, dbTime + 1)
            SyncLocalOnlyDeletion(accountUuid, itemType, row, dbTm)

        }
        deletionDao.upsertStates(entries)

    }

    suspend fun recordAllLevels(
        accountUuid: String,
        folders: LinkedHashMap<String, Long>,
        documents: LinkedHashMap<String, Long>,
        pages: LinkedHashMap<String, Long>
    ) {
        // A blank account writes nothing. Otherwise levels are recorded folders, then documents,
        // then pages.
        if (accountUuid.isBlank()) return
        recordEntries(accountUuid, "folder", folders)
        recordEntries(accountUuid, "document", documents)
        recordEntries(accountUuid, "page", pages)

    }

    suspend fun recordEntries(
        accountUuid: String,
        itemType: String,
        entries: Map<String, Long>
    ) {
        entries.forEach { (uuid, timestamp) ->
            deletionDao.updateLocalDeletion(accountUuid, itemType, uuid, timestamp)

        }
    }

    suspend fun tryMarkDeleted(
        accountUuid: String,
        documentUuid: String,
        timestamp: Long
    ): Boolean {
        if (accountUuid.isBlank() || documentUuid.isBlank()) return false
        // The whole promotion runs in one transaction on this database, and its result is returned
        // unchanged.
        val comm = SharePdfHelper.runInTransaction({
            PromotedDocumentDeleteLambda(this, accountUuid, documentUuid, timestamp)()
        }, database)
        return comm

    }

    suspend fun loadSnapshot(accountUuid: String): LocalChange {
        if (accountUuid.isBlank()) return LocalChange.EMPTY
        return buildSnapshot(deletionDao.findAccount(accountUuid))

    }

    fun mapTimestampsByType(
        type: String,
        list: List<SyncLocalOnlyDeletion>
    ): LinkedHashMap<String, Long> {
        // If a UUID repeats, the later row's timestamp wins, and list order is kept.
        val entries = list.asSequence()
            .filter { it.itemType == type }
            .associate { it.itemUuid to it.timestamp }
        return LinkedHashMap(entries)

    }

    fun buildSnapshot(list: List<SyncLocalOnlyDeletion>): LocalChange {
        return LocalChange(
            localOnlyDeletedFolders = mapTimestampsByType("folder", list),
            localOnlyDeletedDocs = mapTimestampsByType("document", list),
            localOnlyDeletedPages = mapTimestampsByType("page", list)
        )

    }

}
