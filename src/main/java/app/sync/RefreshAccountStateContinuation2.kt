package app.sync

import android.content.Context

/**
 * Re-reads the signed-in account inside the controller's gate (SyncManager.isAccountVisible), so the
 * engine drops an account that signed out.
 */
class RefreshAccountStateContinuation2(private val context: Context) {
    suspend fun resume() {
        SyncManager.isAccountVisible(context)
    }
}
