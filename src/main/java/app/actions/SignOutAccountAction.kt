/*
 * Runs SyncManager.performSync with the application context, then calls onComplete. Failures in
 * either step are logged under the same tag rather than thrown. If the sync fails, onComplete is
 * skipped.
 */
package app.actions

import app.log.ErrorLogger
import app.sync.SyncManager
import java.util.concurrent.CancellationException
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncHomeActivity

internal class SignOutAccountAction(
    private val activity: SyncHomeActivity,
    private val onComplete: () -> Unit,
) {
    suspend fun signOut() {
        try {
            SyncManager.performSync(activity.applicationContext)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ErrorLogger.logError("shasoac", e)
            return
        }
        try {
            onComplete()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ErrorLogger.logError("shasoac", e)
        }
    }
}
