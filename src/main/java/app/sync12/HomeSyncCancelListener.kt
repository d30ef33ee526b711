package app.sync12

import android.content.DialogInterface
import app.util4.AnalyticsLogger

/** The sheet was cancelled by back or an outside tap: only logged. */
class HomeSyncCancelListener : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        AnalyticsLogger.logSyncEvent("home_sync_log_cancel")
    }
}
