/*
 * A suspending function object that stores the account item with both flags false, then resets the
 * drive client's network fields under SyncManager.errorScope.
 */
package app.sync

import android.content.Context
import kotlinx.coroutines.sync.withLock

class SignOutCleanupAction(
    private val context: Context,
    private val accountId: String
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        try {
            SyncManager.storeItem(context, accountId, false, false)
        } finally {
            // cleared under the lock whether or not the call above failed
            SyncManager.errorScope.withLock {
                // Other code that locks errorScope sees either all three fields reset or none.
                with(SyncManager.driveClient) {
                    networkName = null
                    wasConnected = false
                    timestamp = null
                }
            }
        }
    }
}
