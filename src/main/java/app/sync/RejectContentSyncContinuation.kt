package app.sync

import android.content.Context

/**
 * Forwards the context and policy it was made with.
 */
class RejectContentSyncContinuation(private val context: Context, private val policy: SyncRunPolicy) {
    suspend fun resume() {
        // Re-enters the suspended call; its state is kept by the continuation
        SyncManager.rejectContentSyncBeforeLocalDatabaseWrite(context, policy)
    }
}
