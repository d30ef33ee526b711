/*
 * Calls SyncManager.storeItem for the account name with the sync3 backup before a switch skipped,
 * and passes forceRefresh through as signedOutResult.
 */
package app.sync

import android.content.Context

internal class AccountUnavailableCleanup(
    private val context: Context,
    private val accountName: String?,
    private val forceRefresh: Boolean,
) {
    suspend operator fun invoke() {
        SyncManager.storeItem(
            context = context,
            googleIdAtStart = accountName,
            skipSync3BackupBeforeSwitch = true,
            signedOutResult = forceRefresh,
        )
    }
}
