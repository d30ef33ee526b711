package app.sync

class RequestSignOutContinuation {
    suspend fun resume() {
        // Re-enters the suspended call; its state is kept by the continuation
        SyncManager.requestSignOut(null)
    }
}
