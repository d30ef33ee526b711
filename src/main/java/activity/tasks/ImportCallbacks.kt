/*
 * Reacts to import events for the main activity. When a document arrives it closes the progress
 * dialog, logs tool use and opens the document screen. Page events update the progress display,
 * and a reset logs a failure event and shows a toast.
 */
package activity.tasks

import app.cachefile.CacheFlags
import app.util4.AnalyticsLogger
import app.util4.PageEventListener
import analytics.EventLogger
import ai.file.model.AiDocument
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiDocumentActivity
import app.toast.ToastHelper

class ImportCallbacks(val activity: MainActivity) : PageEventListener {

    override fun onPageLoaded(aiDocument: AiDocument?) {
        // Dismisses the dialog before checking the result, so it closes even when the import
        // yields no document.
        activity.indicatorDialog?.safeDismiss()
        if (aiDocument != null) {
            AnalyticsLogger.logToolsUse()
            // The camera success event is logged only for imports opened from the camera path.
            if (activity.openedFromIca) {
                EventLogger.logEvent("fileimport", "fileimport_success_camera")
            }
        }
        aiDocument?.let {
            AiDocumentActivity.open(activity, it.docId)
        }
        // Marks the cache dirty and clears the importing flag whether or not a document arrived,
        // so the next import can start.
        val repo = CacheFlags.getInstance()
        repo.dirty = true
        activity.isImporting = false
    }

    override fun onPageSelected(selectPage: Int) {
        activity.showProgress(0)
    }

    override fun onPageReset() {
        if (activity.openedFromIca) {
            EventLogger.logEvent("fileimport", "fileimport_fail_camera")
        }
        ToastHelper.showShortToast(activity)
    }

    override fun onPageSizeChanged(pos: Int, size: Int) {
        activity.indicatorDialog?.setPageProgress(pos, size)
    }
}
