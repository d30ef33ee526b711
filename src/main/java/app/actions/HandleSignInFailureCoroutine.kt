package app.actions

import androidx.lifecycle.lifecycleScope
import com.google.android.gms.common.api.ApiException
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncHomeActivity

suspend fun handleSignInFailure(
    activity: SyncHomeActivity,
    exception: Exception
) {
    // When offline, the status check is skipped and the network error is shown.
    if (activity.isNetworkConnected()) {
        // Look for an ApiException anywhere in the cause chain
        val apiException = generateSequence<Throwable>(exception) { it.cause }
            .filter(ApiExceptionPredicate)
            .firstOrNull() as ApiException?
        if (apiException != null) {
            val statusCode = apiException.a.a
            // Codes 7 and 15 are shown as network errors and not retried.
            if (statusCode == 7 || statusCode == 15) {
                activity.showNetworkError()
                return
            }
        }
        // Any other failure, including one with no ApiException in its causes, is retried through
        // SyncHomeTask.
        val retryTask = SyncHomeTask(activity, 0)
        activity.lifecycleScope.launch(block = MaterializeContinuation(activity, retryTask, null))
        return
    }
    activity.showNetworkError()
}
