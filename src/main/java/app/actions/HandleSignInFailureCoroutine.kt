package app.actions

import app.util4.AnalyticsLogger
import com.google.android.gms.common.api.ApiException
import kotlinx.coroutines.CoroutineScope
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncHomeActivity

/**
 * Google sign-in failed: the sign-in button comes back. A sign-in the user cancelled (status
 * 12501) shows nothing; without network the network error shows, else a failure message.
 */
class HandleSignInFailureCoroutine(
    private val activity: SyncHomeActivity,
    private val failure: Exception,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.isSigningIn = false
        activity.updateLoginUi()
        val statusCode = (failure as? ApiException)?.statusCode
        AnalyticsLogger.logSync("sync_log_fail_" + activity.logSource + "_" + (statusCode ?: -1))
        if (statusCode == 12501) return
        if (!activity.isNetworkConnected()) {
            activity.showNetworkError()
        } else {
            FeatureFlags.showError(activity.getString(R.string.sync_sign_in_failed))
        }
    }
}
