package pages

import android.view.View
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity

/** Enables the page actions again once an AI failure or the no-network dialog is handled. */
class ActionsStateRunnable(private val activity: FilterActivity, private val enable: Boolean, private val kind: Int) : Runnable {
    override fun run() {
        if (enable) {
            activity.setActionsDisabled(false)
        }
    }
}
