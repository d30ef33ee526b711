package app.sync

import android.content.Context

class RequestSignOutContinuation(private val context: Context) {
    suspend fun resume() {
        // The sign-out request, which SyncManager names performSync(context)
        SyncManager.performSync(context)
    }
}
