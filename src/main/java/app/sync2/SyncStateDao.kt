/*
 * Stores per-account sync state rows through Room, with default methods that build on the abstract
 * queries. upsertPreservingStatuses reads existing rows per account with fetchByAccount, then
 * writes only the new ones through upsert. markDirty writes rows with upsertDirty first, then
 * reports their uuids per account and item type through upsertGroup.
 */
package app.sync2

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import app.sync4.SyncState
import kotlinx.coroutines.flow.Flow

@Dao
interface SyncStateDao {
    /**
     * With REPLACE, a row whose primary key already exists is overwritten by the incoming one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(states: List<SyncState>)

    suspend fun updateStatus(googleId: String, itemUuid: String, status: String, updatedAt: Long, statuses: List<String>): Int

    suspend fun deleteByAccount(googleId: String)

    suspend fun fetchByAccount(googleId: String, statuses: List<String>): List<SyncState>

    suspend fun getPendingByAccount(googleId: String): List<SyncState>

    suspend fun deleteByStatus(googleId: String, status: String, alternateStatus: String)

    suspend fun deleteItems(googleId: String, itemUuids: List<String>, statuses: List<String>)

    suspend fun deleteByUuids(googleId: String, itemType: String, itemUuids: List<String>)

    suspend fun deleteStale(googleId: String, statuses: List<String>)

    fun observeByAccount(googleId: String, statuses: List<String>): Flow<List<SyncState>>

    suspend fun upsertDirty(states: List<SyncState>)

    suspend fun upsertGroup(googleId: String, itemType: String, itemIds: List<String>, updatedAt: Long)

    suspend fun upsertPreservingStatuses(items: List<SyncState>, statuses: List<String>) {
        if (items.isEmpty()) return

        // With no statuses to protect, every item is written as is.
        if (statuses.isEmpty()) {
            upsert(items)
            return
        }

        // Rows that already exist with one of the given statuses are left untouched.
        val toUpsert = ArrayList<SyncState>()
        // Existing rows are compared by item type and uuid, with one fetchByAccount call per
        // distinct account, so items for accounts A, A, B cause two fetches.
        for ((accountId, accountItems) in items.groupBy { it.googleId }) {
            val existingKeys = fetchByAccount(accountId, statuses)
                .mapTo(HashSet()) { it.itemType to it.itemUuid }
            toUpsert += accountItems.filter { (it.itemType to it.itemUuid) !in existingKeys }
        }

        // Skips the write when every item already exists with a protected status.
        if (toUpsert.isEmpty()) return
        upsert(toUpsert)
    }

    suspend fun markDirty(items: List<SyncState>) {
        if (items.isEmpty()) return

        // The require throws IllegalArgumentException before any write, so a mixed list changes
        // nothing.
        require(items.all { it.dirty }) {
            "sync3 markDirty requires dirty rows"
        }

        upsertDirty(items)

        // Each group gets its latest updatedAt for all its batches, so timestamps 10 and 30 give
        // 30, and 1200 distinct uuids make calls of 500, 500 and 200.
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
