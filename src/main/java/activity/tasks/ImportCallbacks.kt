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
        // Called first, whether or not a document was produced.
        activity.importProgressDialog?.g1()
        if (aiDocument != null) {
            AnalyticsLogger.logToolsUse()
            if (activity.isFromCamera) {
                EventLogger.logEvent("fileimport", "fileimport_success_camera")
            }
        }
        aiDocument?.let {
            AiDocumentActivity.open(activity, it.docId)
        }
        // The cache flags are marked dirty and importing is cleared even when aiDocument is null.
        val repo = CacheFlags.get()
        repo.dirty = true
        activity.isImporting = false
    }

    override fun onPageSelected(selectPage: Int) {
        activity.selectPage(selectPage)
    }

    /**
     * Logs the camera failure event only for camera imports, and always shows the toast.
     */
    override fun onPageReset() {
        if (activity.isFromCamera) {
            EventLogger.logEvent("fileimport", "fileimport_fail_camera")
        }
        ToastHelper.showShortToast(activity)
    }

    override fun onPageSizeChanged(pos: Int, size: Int) {
        activity.importProgressDialog?.setPageProgress(pos, size)
    }
}
