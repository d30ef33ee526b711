/*
 * Keeps per-account records of items deleted only on this device, keyed by item type ("folder",
 * "document" or "page"), UUID and deletion time. upsertDeletions and recordEntries write rows
 * through the legacy DAO, and loadSnapshot reads them back as a LocalChange split by type. A
 * caller can then pass those observed times to deleteObservedIfUnchanged, so a deletion recorded
 * again in between survives. recordInChunks clears pending operations through the operation DAO
 * instead.
 */
package app.sync.repo

import androidx.room.withTransaction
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
        // Pending operations of this type are cleared in batches of 500 IDs per call.
        val distinct = ids.nonBlank().chunked(500)
        // For example, 1,200 IDs make three DAO calls of 500, 500 and 200.
        distinct.forEach { subset -> recordDao.deleteByUuids(accountUuid, itemType, subset) }

    }

    /**
     * Returns true only when a retirement cutoff exists, the timestamp is at or before it, and the
     * UUID is absent from ids. With a cutoff of 100, timestamp 100 qualifies but 101 does not.
     */
    fun isDeleteCandidate(
        retirement: LocalOnlyDeletionRetirement,
        uuid: String,
        timestamp: Long,
        ids: Set<String>
    ): Boolean {
        val retire = retirement.retireRemoteMissingBefore?.takeIf { timestamp <= it }
        return if( retire == null ) false else uuid !in ids

    }

    suspend fun upsertDeletions(
        accountUuid: String,
        itemType: String,
        ids: Collection<String>
    ) {
        val distinct = ids.nonBlank()
        if (distinct.isEmpty()) return
        val now = System.currentTimeMillis()
        // Stored rows are fetched 500 IDs at a time and mapped from UUID to stored time. If a UUID
        // repeats, associate keeps the last row.
        val existingTimes = buildList<SyncLocalOnlyDeletion> {
            distinct.chunked(500).forEach { subset ->
                addAll(deletionDao.updateLocalDeletion(accountUuid, itemType, subset))
            }

        }.associate { it.itemUuid to it.deletedAt }
        val entries = distinct.map { row ->
            val dbTime = existingTimes[row] ?: Long.MIN_VALUE
            // Always later than both now and the stored time
            val dbTm = max(now, dbTime + 1)
            // The extra string and long columns are written as empty and zero.
            SyncLocalOnlyDeletion(accountUuid, itemType, row, dbTm, rs1 = "", rs2 = "", rs3 = "", rs4 = "", rs5 = "", rl1 = 0L, rl2 = 0L, rl3 = 0L, rl4 = 0L, rl5 = 0L)

        }
        // All entries go in a single upsert, unlike the chunked read above.
        deletionDao.upsert(ArrayList(entries))

    }

    suspend fun recordAllLevels(
        accountUuid: String,
        folders: LinkedHashMap<String, Long>,
        documents: LinkedHashMap<String, Long>,
        pages: LinkedHashMap<String, Long>
    ) {
        // A blank account writes nothing. Otherwise levels are written folder, then document, then
        // page.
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
        // Times are stored exactly as given, without the bump applied in upsertDeletions.
        if (entries.isEmpty()) return
        deletionDao.upsert(
            entries.mapTo(ArrayList()) { (uuid, timestamp) ->
                SyncLocalOnlyDeletion(accountUuid, itemType, uuid, timestamp, rs1 = "", rs2 = "", rs3 = "", rs4 = "", rs5 = "", rl1 = 0L, rl2 = 0L, rl3 = 0L, rl4 = 0L, rl5 = 0L)
            }
        )
    }

    /**
     * Deletes each local-only deletion row whose stored time still equals the observed one; a row
     * recorded again since then is kept.
     */
    suspend fun deleteObservedIfUnchanged(
        accountUuid: String,
        itemType: String,
        observed: Map<String, Long>
    ) {
        // One DAO call per entry, with no surrounding transaction.
        observed.forEach { (uuid, deletedAt) ->
            deletionDao.deleteEntry(accountUuid, itemType, uuid, deletedAt)
        }
    }

    suspend fun tryMarkDeleted(
        accountUuid: String,
        documentUuid: String,
        timestamp: Long
    ): Boolean {
        if (accountUuid.isBlank() || documentUuid.isBlank()) return false
        // PromotedDocumentDeleteLambda runs inside a Room transaction with the database as
        // receiver, and its Boolean becomes the result.
        val comm = database.withTransaction {
            PromotedDocumentDeleteLambda(this, accountUuid, documentUuid, timestamp)()
        }
        return comm

    }

    suspend fun loadSnapshot(accountUuid: String): LocalChange {
        // A blank account returns the empty snapshot without querying.
        if (accountUuid.isBlank()) return LocalChange.EMPTY
        return buildSnapshot(deletionDao.getByAccount(accountUuid))

    }

    fun mapTimestampsByType(
        type: String,
        list: List<SyncLocalOnlyDeletion>
    ): LinkedHashMap<String, Long> {
        // LinkedHashMap keeps the list's order. For duplicate UUIDs the later row's time wins.
        val entries = list.asSequence()
            .filter { it.itemType == type }
            .associate { it.itemUuid to it.deletedAt }
        return LinkedHashMap(entries)

    }

    /**
     * Rows of any other type appear in none of the three maps.
     */
    fun buildSnapshot(list: List<SyncLocalOnlyDeletion>): LocalChange {
        return LocalChange(
            localOnlyDeletedFolders = mapTimestampsByType("folder", list),
            localOnlyDeletedDocs = mapTimestampsByType("document", list),
            localOnlyDeletedPages = mapTimestampsByType("page", list)
        )

    }

}
