package app.ui.listener

import android.app.Dialog
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity

/**
 * The filter screen's remove-AI sheet: its buttons remove the AI filter
 * (app.clicklisteners.ActionClickListener kind 3), open the subscription (MultiActionClickListener2
 * kind 3) or close it (app.ui.callbacks.ViewClickListener kind 4, HostCancelListener on cancel).
 */
class CancelHost(activity: FilterActivity, @JvmField val listener: Listener) : Dialog(activity) {
    @JvmField var cancelCallback: CancelCallback? = null

    init {
        setOnCancelListener(HostCancelListener(this))
    }

    interface Listener {
        val filterActivity: FilterActivity
        fun onCancel()
    }

    fun interface CancelCallback {
        fun onCancelled()
    }
}
