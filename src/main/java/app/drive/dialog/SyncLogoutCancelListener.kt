package app.drive.dialog

import android.content.DialogInterface
import app.util4.AnalyticsLogger

/** The sign-out sheet was cancelled without a button: only logged, the account stays. */
class SyncLogoutCancelListener : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        AnalyticsLogger.logSync("sync_logout_cancel")
    }
}
