package app.sync

/**
 * Both arguments are null; this class forwards nothing of its own.
 */
class RejectContentSyncContinuation {
    suspend fun resume() {
        // Re-enters the suspended call; its state is kept by the continuation
        SyncManager.rejectContentSyncBeforeLocalDatabaseWrite(null, null)
    }
}
