/*
 * Runs one manual sync with a policy the caller supplies, performing it on the IO dispatcher with
 * no status updates and no recovery reset. Unlike InitialLoginSync, it does not touch the
 * activity's syncing flag. Other failures are logged under their own tag, and run returns
 * normally.
 */
package app.actions

import app.log.ErrorLogger
import app.sync.SyncManager
import app.sync.SyncRunPolicy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncHomeActivity

class ManualSync(
    private val activity: SyncHomeActivity,
    private val account: SyncRunPolicy
) {

    suspend fun run() {
        try {
            withContext(Dispatchers.IO) {
                SyncManager.performSync(
                    context = activity.applicationContext,
                    record = account,
                    updateStatus = false,
                    resetRecovery = false
                )
            }
        } catch (e: CancellationException) {
            // Kept out of the generic catch so cancellation still propagates.
            throw e
        } catch (e: Exception) {
            ErrorLogger.logError("sync3_home_manual", e)
        }
    }
}
