/*
 * Continues a successful sign-in. After a network check, it either starts Drive authorization,
 * keeping the pending account name and id on the activity, or verifies and commits the account.
 * Once an account is committed, a confirm dialog appears if notification permission is missing, an
 * initial sync is launched on the lifecycle scope, and an ok event is logged. Cancellation is
 * rethrown so that coroutine cancellation still propagates; any other exception is only logged.
 */
package app.actions

import androidx.lifecycle.lifecycleScope
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import app.drive.dialog.ConfirmDialog
import app.log.ErrorLogger
import app.permission.NotificationPermission
import app.ui2.BaseBottomSheetDialog
import app.util4.AnalyticsLogger
import app.auth.DriveAuthHelper
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncHomeActivity

suspend fun handleSignInSuccess(
    activity: SyncHomeActivity,
    hasDriveScope: Boolean,
    account: GoogleSignInAccount,
    accountName: String?
) {
    try {
        if (!activity.isNetworkConnected()) {
            activity.showNetworkError()
            return
        }
        // Without the Drive scope (or when forced) the user has to authorize Drive access first
        if (!hasDriveScope || activity.forceAuthorization) {
            activity.pendingAccountName = accountName
            activity.pendingAccountId = account.id
            activity.onAuthorizationPending()
            DriveAuthHelper.authorize(activity, account)
            AnalyticsLogger.logSync("sync_drive_show")
            return
        }
        // A failed verification returns with no message or event from this function.
        if (!activity.verifyDriveAccount(account)) {
            return
        }
        if (activity.commitAuthorizedDriveAccount(accountName, account.id)) {
            if (!NotificationPermission.isGranted(activity, 7097)) {
                val dialog: BaseBottomSheetDialog = ConfirmDialog(activity)
                dialog.initContent()
                dialog.show()
            }
            // InitialLoginSync runs in its own coroutine, so the ok event below is logged without
            // waiting for it.
            activity.lifecycleScope.launch { InitialLoginSync(activity).run() }
            val event = "sync_log_ok_" + activity.logSource + "_" + activity.logAction + "_Y"
            AnalyticsLogger.logSync(event)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ErrorLogger.logError("sync_home_on_success", e)
    }
}
