/*
 * Declares the storage calls for queued sync operations and builds claiming out of two of them.
 * claimBatch reads a batch through fetchBatch, marks those items through updateState, and returns
 * copies that carry the new state and time. claimRestoreDocuments fixes the arguments for one
 * operation type.
 */
package app.sync2

import app.sync4.SyncOperation

interface SyncOperationDao {

    suspend fun fetchBatch(
        googleId: String,
        operationType: String,
        state: String,
        limit: Int,
    ): List<SyncOperation>

    suspend fun updateState(
        googleId: String,
        opType: String,
        docUuids: List<String>,
        state: String,
        updatedAt: Long,
    )

    suspend fun claimBatch(
        googleId: String,
        operationType: String,
        fromState: String,
        toState: String,
        limit: Int,
        nowMillis: Long,
    ): List<SyncOperation> {
        // A limit of zero or less returns before any query runs.
        if (limit <= 0) return emptyList()
        val operations = fetchBatch(googleId, operationType, fromState, limit)
        // Otherwise the uuids are updated in chunks: 1,200 fetched operations lead to updateState
        // calls of 500, 500 and 200.
        if (operations.isEmpty()) return emptyList()

        // Claimed in chunks to keep each IN (...) list bounded
        operations
            .map(SyncOperation::itemUuid)
            .chunked(500)
            .forEach { chunk ->
                updateState(
                    googleId = googleId,
                    opType = operationType,
                    docUuids = chunk,
                    state = toState,
                    updatedAt = nowMillis,
                )
            }

        // The result is built from the fetched rows rather than from a new read, so only the two
        // replaced fields differ from what was fetched.
        return operations.map { operation ->
            operation.copy(
                state = toState,
                updatedAt = nowMillis,
            )
        }
    }

    suspend fun pruneOperations(googleId: String, docUuids: List<String>, prunedAt: Long): Int

    /**
     * Moves pending restore_document operations to claimed and stores claimedAt as their update
     * time.
     */
    suspend fun claimRestoreDocuments(googleId: String, limit: Int, claimedAt: Long): List<SyncOperation> =
        claimBatch(googleId, "restore_document", "pending", "claimed", limit, claimedAt)

    suspend fun clearForAccount(googleId: String)

    suspend fun deleteOperation(googleId: String, opType: String, docUuid: String, enqueuedAt: Long): Int

    suspend fun deleteByUuids(googleId: String, opType: String, docUuids: List<String>): Int

    suspend fun enqueue(operations: List<SyncOperation>)

    suspend fun removeOlderThan(googleId: String, prunedAt: Long)

    suspend fun resetOperations(googleId: String, opTypes: List<String>): List<SyncOperation>
}
