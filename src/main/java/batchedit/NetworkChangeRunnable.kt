package batchedit

import android.view.View
import filtertype.FilterType2
import pdf.scanner.scannerapp.free.pdfscanner.process.file.batch.BatchEditAiDocumentActivity

/**
 * Runs on the main thread after a network change: the filter list redraws its online/offline
 * icons, and the AI filter hint shows while the AI filter is chosen and the device is offline.
 */
class NetworkChangeRunnable(
    private val activity: BatchEditAiDocumentActivity,
    private val hasInternet: Boolean,
    private val kind: Int
) : Runnable {
    override fun run() {
        activity.filterAdapter?.notifyDataSetChanged()
        if (activity.fileAdapter.aiMode == FilterType2.SUPER_AI) {
            activity.hintView?.visibility = if (hasInternet) View.GONE else View.VISIBLE
        }
    }
}
