/*
 * Runs one sync pass after the initial login, with the activity's syncing flag raised the whole
 * time. The policy is built on the calling thread and SyncManager.performSync runs on the IO
 * dispatcher. The finally block clears the flag after success, failure and cancellation alike.
 */
package app.actions

import app.log.ErrorLogger
import app.sync.SyncManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncHomeActivity

class InitialLoginSync(
    private val activity: SyncHomeActivity
) {

    suspend fun run() {
        activity.setSyncing(true)

        try {
            val policy = activity.buildSyncPolicy()

            withContext(Dispatchers.IO) {
                SyncManager.performSync(
                    context = activity.applicationContext,
                    record = policy,
                    updateStatus = false,
                    resetRecovery = false
                )
            }
        } catch (e: CancellationException) {
            // Rethrown ahead of the generic catch so that cancelling the coroutine still
            // propagates instead of being logged as a failure.
            throw e
        } catch (e: Exception) {
            ErrorLogger.logError("sync3_initial_login", e)
        } finally {
            activity.setSyncing(false)
        }
    }
}
