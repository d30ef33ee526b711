/*
 * Runs deleteCategory and then the action, holding back any failure until
 * driveClient.clearNetworkIdentity has run under errorScope, then rethrows it.
 */
package app.sync

import kotlinx.coroutines.sync.withLock

internal class SignOutAction(private val action: suspend () -> Unit) {
    suspend fun run() {
        var error: Throwable? = null
        try {
            SyncManager.networkMonitor.deleteCategory()
            action()
        } catch (throwable: Throwable) {
            error = throwable
        }
        // Reached even when the action failed.
        SyncManager.errorScope.withLock {
            SyncManager.driveClient.clearNetworkIdentity()
        }
        if (error != null) throw error
    }
}
