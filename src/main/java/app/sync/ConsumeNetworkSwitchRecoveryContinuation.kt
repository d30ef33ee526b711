package app.sync

/**
 * Holds no fields, so every instance resumes the same way.
 */
class ConsumeNetworkSwitchRecoveryContinuation {
    suspend fun resume() {
        // Re-enters the suspended call; its state is kept by the continuation
        SyncManager.consumeRecentNetworkSwitchRecovery()
    }
}
