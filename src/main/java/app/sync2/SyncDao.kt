package app.sync2

/**
 * DAO for sync operations.
 */
interface SyncDao {
    /**
     * Takes an ArrayList of SyncState rows to write in one call.
     */
    suspend fun upsertStates(states: ArrayList<app.sync4.SyncState>)

    suspend fun queryStatesByStatus(
        googleId: String,
        itemType: String,
        statuses: List<String>,
    ): ArrayList<app.sync4.SyncState>

    /**
     * Nullable result: callers must handle the case where googleId has no match.
     */
    suspend fun findAccount(googleId: String): app.sync4.QueuedDocument?

    suspend fun updateLocalDeletion(
        googleId: String,
        itemType: String,
        itemUuid: String,
        deletedAt: Long,
    )

    suspend fun deleteAccount(googleId: String)

    suspend fun deleteItems(
        googleId: String,
        itemType: String,
        itemUuids: List<String>,
    )
}
