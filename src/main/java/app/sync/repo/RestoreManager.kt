/*
 * Tracks per-account restore progress for folders and documents in sync-state rows, plus a
 * separate table of restored documents. Status strings drive the flow: requestRestore sets
 * documents to "restore_requested", and the reset and delete methods pass RESTORE_STATES to the
 * DAO. The upsert methods all build rows with buildRecords and differ only in the DAO call and the
 * status list they pass. Bulk id writes in restoreItems, restoreDocuments and
 * restoreDocumentsByIds are split into chunks of 500.
 */
package app.sync.repo

import app.sync2.RestoredDocumentDao
import app.sync2.SyncStateDao
import app.sync3.SyncStateUpdateDto
import app.sync4.SyncRestoredDocument
import app.sync4.SyncState
import app.sync4.latestEditTime
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class RestoreManager(
    val stateDao: SyncStateDao,
    val restoredDocumentDao: RestoredDocumentDao,
) {
    companion object {
        /**
         * RESTORE_STATES is the status list the delete calls pass; getFailedIds adds "failed" to
         * it only when reading.
         */
        val RESTORE_STATES = listOf(
            "restorable",
            "restore_requested",
            "restoring",
        )
        /**
         * PENDING_STATES is RESTORE_STATES without "restorable"; enqueueRecords passes it where
         * clearStaleRecords passes the full list.
         */
        val PENDING_STATES = listOf(
            "restore_requested",
            "restoring",
        )

        /**
         * Each DTO field is copied one-for-one, every row in the batch gets the same updatedAt,
         * and the rs and rl columns are set to fixed empty values.
         */
        fun buildRecords(now: Long, googleId: String, entries: List<SyncStateUpdateDto>): List<SyncState> {
            return entries.map { entry ->
                SyncState(
                    googleId = googleId,
                    itemType = entry.itemType,
                    itemUuid = entry.itemUuid,
                    status = entry.status,
                    dirty = entry.dirty,
                    localEditTime = entry.localEditTime,
                    remoteEditTime = entry.remoteEditTime,
                    message = entry.message,
                    displayName = entry.displayName,
                    pageCount = entry.pageCount,
                    locallyDeleted = entry.locallyDeleted,
                    coverThumbnailLink = entry.coverThumbnailLink,
                    updatedAt = now,
                    rs1 = "",
                    rs2 = "",
                    rs3 = "",
                    rs4 = "",
                    rs5 = "",
                    rl1 = 0L,
                    rl2 = 0L,
                    rl3 = 0L,
                    rl4 = 0L,
                    rl5 = 0L,
                )
            }
        }
    }

    suspend fun resetRestoreStates(googleId: String) {
        // Unlike the overload below, no item ids narrow this call, so it covers the whole account.
        stateDao.deleteStale(googleId, RESTORE_STATES)
    }

    /** Drops the restore states of the given documents only. */
    suspend fun resetRestoreStates(googleId: String, docUuids: Collection<String>) {
        // An empty id set returns before any DAO call.
        if (docUuids.isEmpty()) return
        stateDao.deleteItems(googleId, docUuids.toList(), RESTORE_STATES)
    }

    suspend fun hasNewerDocument(
        googleId: String,
        itemType: String,
        remoteTimes: Map<String, Long>,
    ): Boolean {
        // Blank keys are dropped first, so a map holding only blank keys gives false without a
        // query.
        val normalized = remoteTimes.filterKeys { !it.isBlank() }
        if (googleId.isBlank() || normalized.isEmpty()) return false
        val pending = stateDao.getPendingByAccount(googleId)
        // True as soon as one pending row of the same itemType has a remote time and a local
        // latest edit time at or past it. For example, local 200 against remote 150 gives true,
        // and local 100 against remote 150 gives false. Rows with no remote entry or no local time
        // count as false.
        return pending.any { state ->
            if (state.itemType != itemType) return@any false
            val remoteEditTime = normalized[state.itemUuid] ?: return@any false
            val localTime = state.latestEditTime() ?: return@any false
            localTime >= remoteEditTime
        }
    }

    suspend fun restoreItems(googleId: String, folderUuids: List<String>, docUuids: List<String>) {
        // Ids are deduplicated and then sent in groups of at most 500, so 1200 folders make three
        // calls of 500, 500 and 200. Each group reads the clock again, and all folders are written
        // before any documents.
        folderUuids.distinct().chunked(500).forEach { chunk ->
            stateDao.upsertGroup(googleId, "folder", chunk, System.currentTimeMillis())
        }
        docUuids.distinct().chunked(500).forEach { chunk ->
            stateDao.upsertGroup(googleId, "document", chunk, System.currentTimeMillis())
        }
    }

    suspend fun restoreDocuments(googleId: String, docUuids: Collection<String>) {
        // The LinkedHashSet drops blanks and duplicates while keeping first-seen order, so the
        // chunks follow input order.
        val filtered = docUuids.filter { !it.isBlank() }.toCollection(LinkedHashSet())
        filtered.chunked(500).forEach { chunk ->
            restoredDocumentDao.deleteDocuments(googleId, chunk)
        }
    }

    suspend fun getFailedIds(googleId: String): Set<String> {
        val failed = stateDao.fetchByAccount(
            googleId,
            RESTORE_STATES + "failed",
        )
        // Only document rows are returned; folder ids are dropped.
        return failed.filter { it.itemType == "document" }.map { it.itemUuid }.toSet()
    }

    suspend fun markDirty(googleId: String, entries: List<SyncStateUpdateDto>) {
        if (entries.isEmpty()) return
        // One entry with dirty false rejects the whole batch with IllegalArgumentException before
        // anything is written.
        if (entries.any { !it.dirty }) {
            throw IllegalArgumentException("sync3 markDirty requires dirty updates")
        }
        val now = System.currentTimeMillis()
        stateDao.markDirty(buildRecords(now, googleId, entries))
    }

    suspend fun requestRestore(googleId: String, docUuids: Collection<String>) {
        val unique = docUuids.filter { !it.isBlank() }.distinct()
        if (googleId.isBlank() || unique.isEmpty()) return
        val now = System.currentTimeMillis()
        // Each id is a separate DAO call, and all of them share one timestamp and the status list
        // "restorable" and "failed".
        unique.forEach { stateDao.updateStatus(googleId, it, "restore_requested", now, listOf("restorable", "failed")) }
    }

    fun observeItems(googleId: String, itemUuids: List<String>): Flow<List<SyncState>> {
        // An empty id list emits one empty list without querying the DAO.
        return if (itemUuids.isEmpty()) {
            flowOf(emptyList())
        } else {
            stateDao.observeByAccount(googleId, itemUuids)
        }
    }

    suspend fun restoreMissing(googleId: String, folderUuids: Set<String>, docUuids: Set<String>) {
        // Pending rows whose uuid is missing from the set for their type are selected, and rows of
        // any other item type are never selected.
        val orphaned = stateDao.getPendingByAccount(googleId).filter { state ->
            when (state.itemType) {
                "folder" -> state.itemUuid !in folderUuids
                "document" -> state.itemUuid !in docUuids
                else -> false
            }
        }

        val missingFolders = orphaned.filter { it.itemType == "folder" }.map { it.itemUuid }
        val missingDocs = orphaned.filter { it.itemType == "document" }.map { it.itemUuid }
        restoreItems(googleId, missingFolders, missingDocs)
    }

    suspend fun queueRestoreRequests(googleId: String, docUuids: ArrayList<String>): Long? {
        val uuids = docUuids.filter { !it.isBlank() }.toCollection(LinkedHashSet())
        // Null means nothing was queued. Otherwise the returned value is the restoredAt written to
        // every row.
        if (googleId.isBlank() || uuids.isEmpty()) return null
        val now = System.currentTimeMillis()

        val records = uuids.map { uuid ->
            SyncRestoredDocument(
                googleId = googleId, docUuid = uuid, restoredAt = now,
                rs1 = "", rs2 = "", rs3 = "", rs4 = "", rs5 = "", rl1 = 0L, rl2 = 0L, rl3 = 0L, rl4 = 0L, rl5 = 0L,
            )
        }
        restoredDocumentDao.insertDocuments(ArrayList(records))
        return now
    }

    suspend fun enqueueRecords(googleId: String, entries: List<SyncStateUpdateDto>) {
        val now = System.currentTimeMillis()
        // Every row shares one timestamp, and PENDING_STATES goes along as the status list.
        stateDao.upsertPreservingStatuses(
            buildRecords(now, googleId, entries),
            PENDING_STATES,
        )
    }

    suspend fun restoreDocumentsByIds(googleId: String, docUuids: Set<String>) {
        // Deduplicates the same way as restoreDocuments, but deletes sync-state rows in
        // RESTORE_STATES instead of restored-document entries.
        val filtered = docUuids.filter { !it.isBlank() }.toCollection(LinkedHashSet())
        filtered.chunked(500).forEach { chunk ->
            stateDao.deleteItems(googleId, chunk, RESTORE_STATES)
        }
    }

    suspend fun insertRecords(googleId: String, entries: List<SyncStateUpdateDto>) {
        // An empty list returns before reading the clock or touching the DAO.
        if (entries.isEmpty()) return
        val now = System.currentTimeMillis()
        stateDao.upsert(buildRecords(now, googleId, entries))
    }

    suspend fun clearStaleRecords(googleId: String, entries: List<SyncStateUpdateDto>) {
        if (entries.isEmpty()) return
        val now = System.currentTimeMillis()
        stateDao.upsertPreservingStatuses(
            buildRecords(now, googleId, entries),
            RESTORE_STATES,
        )
    }

}
