/*
 * Declares the suspend operations on SyncLocalOnlyDeletion records, addressed by account id, item
 * type and a uuid or a uuid list; callers must invoke them from a coroutine, and only deleteEntry
 * returns an Int.
 */
package app.sync2

import app.sync4.SyncLocalOnlyDeletion

/**
 * DAO for the sync_local_only_deletion rows. SyncStateDaoImpl2 implements it.
 */
interface SyncDao {
    suspend fun upsert(states: ArrayList<SyncLocalOnlyDeletion>)

    suspend fun deleteByStatuses(googleId: String, itemType: String, itemUuid: List<String>)

    suspend fun deleteAccount(googleId: String)

    suspend fun getByAccount(googleId: String): List<SyncLocalOnlyDeletion>

    suspend fun deleteEntry(googleId: String, itemType: String, itemUuid: String, deletedAt: Long): Int

    suspend fun updateLocalDeletion(googleId: String, itemType: String, itemUuid: List<String>): List<SyncLocalOnlyDeletion>
}
