package app.sync

/**
 * All arguments are null; this class forwards nothing of its own.
 */
class RefreshAccountStateContinuation2 {
    suspend fun resume() {
        // Re-enters the suspended call; its state is kept by the continuation
        SyncManager.refreshAccountStateInsideGate(null)
    }
}
