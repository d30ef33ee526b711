package app.sync

import android.content.Context
import app.sync.errors.AccountUnavailableException

internal class HandleAccountUnavailableContinuation(private val context: Context) {
    /**
     * The account is gone after a sign-out: reported silently, so the open sync pages close without a
     * sign-in prompt.
     */
    suspend fun run(): Any? = SyncManager.handleSyncError(
        context,
        AccountUnavailableException("signed out", null),
        AccountState.Silent,
        false,
    )
}
