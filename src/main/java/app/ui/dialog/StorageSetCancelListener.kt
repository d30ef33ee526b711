package app.ui.dialog

import android.content.DialogInterface
import analytics.EventLogger

/** Back or a swipe on the storage settings sheet counts as cancel for its listener. */
class StorageSetCancelListener(private val dialog: StorageSetDialog) : DialogInterface.OnCancelListener {
    override fun onCancel(d: DialogInterface?) {
        EventLogger.logEvent("permissions", "storage_set_cancel")
        dialog.listener?.onCancel()
    }
}
