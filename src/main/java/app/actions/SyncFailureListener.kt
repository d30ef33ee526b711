/*
 * Handles a failed sync task on the sync home screen. It logs the exception under the tag shafail,
 * then launches sign-in failure handling in the activity's lifecycle scope.
 */
package app.actions

import androidx.lifecycle.lifecycleScope
import app.log.ErrorLogger
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnFailureListener
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncHomeActivity

class SyncFailureListener(
    private val activity: SyncHomeActivity,
    attemptStartTimeMillis: Long
) : OnFailureListener {

    override fun onFailure(failure: Exception) {

        val elapsedTime = android.os.SystemClock.elapsedRealtime()
        val wallClockTime = System.currentTimeMillis()

        // First ApiException in the cause chain, if any
        val apiException = generateSequence<Throwable>(failure) { it.cause }
            .filter { it is ApiException }
            .firstOrNull() as ApiException?
        val statusCode = apiException?.statusCode

        ErrorLogger.logError("shafail", failure)

        // The coroutine receives the original failure, not the ApiException found in the cause
        // chain.
        activity.lifecycleScope.launch(block = HandleSignInFailureCoroutine(activity, failure))
    }
}
