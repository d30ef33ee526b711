package app.sync2

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import app.sync4.SyncState
import kotlinx.coroutines.flow.Flow

@Dao
interface SyncStateDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(items: List<SyncState>)

    suspend fun replaceItems(accountId: String, items: List<SyncState>, statuses: List<String>)

    suspend fun updateStatuses(accountId: String, itemType: String, status: String, updatedAt: Long, itemUuids: List<String>)

    suspend fun replaceProjection(accountId: String, itemType: String, status: String)

    suspend fun upsertItems(accountId: String, items: List<SyncState>)

    suspend fun fetchByAccount(accountId: String, statuses: List<String>): List<SyncState>

    suspend fun getPendingByAccount(accountId: String): SyncState

    suspend fun deleteStale(accountId: String, itemType: String, itemUuids: List<String>)

    fun observeByAccount(accountId: String, statuses: List<String>): Flow<List<SyncState>>

    suspend fun insertIfAbsent(accountId: String)

    suspend fun upsertDirty(items: List<SyncState>)

    suspend fun upsertGroup(accountId: String, itemType: String, itemUuids: List<String>, updatedAt: Long)

    suspend fun upsertPreservingStatuses(items: List<SyncState>, statuses: List<String>) {
        if (items.isEmpty()) return

        // With no statuses to protect, every item overwrites any existing row.
        if (statuses.isEmpty()) {
            upsert(items)
            return
        }

        // Rows that already exist with one of the given statuses are left untouched.
        val toUpsert = ArrayList<SyncState>()
        // One fetch per account, not one per item.
        for ((accountId, accountItems) in items.groupBy { it.googleId }) {
            val existingKeys = fetchByAccount(accountId, statuses)
                .mapTo(HashSet()) { it.itemType to it.itemUuid }
            toUpsert += accountItems.filter { (it.itemType to it.itemUuid) !in existingKeys }
        }

        if (toUpsert.isEmpty()) return
        upsert(toUpsert)
    }

    suspend fun replaceRestoreCandidateProjection(
        accountId: String,
        itemType: String,
        unlistedStatus: String,
        statuses: List<String>,
        entries: List<SyncState>
    ) {
        // Read before replaceProjection runs, so preserved statuses and flags come from rows as
        // they stood before this call.
        val preservedStatuses = if (statuses.isEmpty()) {
            emptyMap()
        } else {
            fetchByAccount(accountId, statuses).associateBy { it.itemType to it.itemUuid }
        }

        val projectedEntries = entries.map { entry ->
            val preserved = preservedStatuses[entry.itemType to entry.itemUuid]
            if (preserved == null) {
                entry
            } else {
                // A matching stored row keeps its status, and locallyDeleted stays true if either
                // the entry or the stored row has it set.
                entry.copy(
                    status = preserved.status,
                    locallyDeleted = entry.locallyDeleted || preserved.locallyDeleted,
                )
            }
        }

        replaceProjection(accountId, itemType, unlistedStatus)
        // With no entries, the projection is still replaced and only the upsert is skipped.
        if (projectedEntries.isNotEmpty()) {
            upsert(projectedEntries)
        }
    }

    suspend fun replaceRestorableCandidates(accountId: String, statuses: List<String>, items: List<SyncState>) {
        replaceRestoreCandidateProjection(
            accountId = accountId,
            itemType = "restorable",
            unlistedStatus = "failed",
            statuses = statuses,
            entries = items,
        )
    }

    suspend fun markDirty(items: List<SyncState>) {
        if (items.isEmpty()) return

        // Checked before any write, so a single non-dirty row makes the whole call throw
        // IllegalArgumentException and nothing is stored.
        require(items.all { it.dirty }) {
            "sync3 markDirty requires dirty rows"
        }

        upsertDirty(items)

        // Every chunk of a group gets that group's newest updatedAt. For example, rows at 10 and
        // 30 both record 30.
        items.groupBy { it.googleId to it.itemType }.forEach { (key, accountItems) ->
            val maxTimestamp = accountItems.maxOf { it.updatedAt }
            // Uuids are passed on in batches of at most 500.
            accountItems
                .map { it.itemUuid }
                .distinct()
                .chunked(500)
                .forEach {
                    upsertGroup(key.first, key.second, it, maxTimestamp)
                }
        }
    }
}
