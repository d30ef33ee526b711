package app.chars

import android.content.DialogInterface
import analytics.EventLogger

/** Back or an outside tap closed the rate dialog without a choice. */
class RateCancelListener : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        EventLogger.log("AppRate", "rate_cancel")
    }
}
