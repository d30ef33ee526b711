package app.sync12

import android.content.DialogInterface
import app.util4.AnalyticsLogger

/** The sheet was cancelled by back or an outside tap: only logged. */
class SyncEnableCancelListener : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        AnalyticsLogger.logSyncEvent("sync_enable_cancel")
    }
}
