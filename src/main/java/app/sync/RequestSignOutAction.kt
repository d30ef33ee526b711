/*
 * Passes the sign-out handle and a SignOutCleanupAction for this account to the backup service's
 * restoreTask, and swallows every failure except cancellation.
 */
package app.sync

import android.content.Context
import app.sync9.SyncController
import java.util.concurrent.CancellationException

class RequestSignOutAction(
    private val driveService: SyncController.SignOutHandle,
    private val context: Context,
    private val accountId: String
) {
    suspend operator fun invoke() {
        try {
            SyncManager.backupService.restoreTask(driveService, SignOutCleanupAction(context, accountId))
        } catch (e: CancellationException) {
            // Cancellation must escape so the coroutine can stop.
            throw e
        } catch (e: Exception) {
            // other failures are ignored
        }
    }
}
