package app.sync

/**
 * All three arguments are null; no values come from here.
 */
class CreateSyncTaskContinuation {
    suspend fun resume() {
        // Re-enters the suspended call; its state is kept by the continuation
        SyncManager.createSyncTask(null, null, null)
    }
}
