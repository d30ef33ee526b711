/*
 * Runs the restore refresh check on the IO dispatcher, then handles the outcome back on the
 * caller's context. A true result calls onFinish and shows a success message. A false result calls
 * onFinish and then onFallback. A thrown exception is logged, then onFinish and onFallback run and
 * an error message is shown.
 */
package restore

import app.actions.FeatureFlags
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.ErrorLogger
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncRestoreActivity as RestoreActivity
import java.util.concurrent.CancellationException

/** RestoreListFragment.refreshRestorableThen 의 코루틴 본문. 새로 고침 결과에 따라 콜백과 메시지를 처리한다. */
internal class RefreshRestorableCoroutine(
    private val fragment: RestoreListFragment,
    private val onFinish: () -> Unit,
    private val onFallback: () -> Unit,
    private val activity: RestoreActivity,
) {
    suspend operator fun invoke() {
        try {
            val success = withContext(Dispatchers.IO) {
                RefreshRestorableCheck(activity).invoke()
            }

            // The fragment may have been detached while the sync ran, and getString needs it
            // attached, so every UI step is skipped in that case.
            if (!fragment.isAdded) return

            onFinish.invoke()
            if (success) {
                val message = fragment.getString(R.string.restore_refresh_done)
                FeatureFlags.showSuccessMessage(message)
            } else {
                onFallback.invoke()
            }
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (error: Exception) {
            ErrorLogger.logError("sync3_restore_refresh", error)
            if (!fragment.isAdded) return

            onFinish.invoke()
            onFallback.invoke()
            val message = fragment.getString(R.string.restore_load_failed)
            FeatureFlags.showErrorMessage(message)
        }
    }
}
