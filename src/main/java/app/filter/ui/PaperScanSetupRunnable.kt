/*
 * Posted as a Runnable, it shows the paper layout and scan tip on the filter screen, sets the
 * paper from idCardInfo, and prepares the pages for the scan type. It then sizes the tip's bottom
 * background from the RecyclerView's position and attaches a progress listener.
 */
package app.filter.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import document.DocumentGroup
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterTipListener

class PaperScanSetupRunnable(
    val activity: FilterActivity,
    val scanType: Int,
    val recyclerView: RecyclerView
) : Runnable {
    override fun run() {
        activity.paperLayout?.visibility = View.VISIBLE
        activity.scanTip?.visibility = View.VISIBLE
        activity.paperLayout?.let { it.setPaper(activity.idCardInfo) }

        // A scanType outside 1 to 4 still shows both views but prepares no pages.
        when (scanType) {
            // Type 1 passes no document group, and type 4 asks for two ID card pages instead of
            // one.
            1 -> activity.paperLayout?.preparePages(null as DocumentGroup?, 1)
            2 -> activity.paperLayout?.preparePages(DocumentGroup.PASSPORT, 1)
            3 -> activity.paperLayout?.preparePages(DocumentGroup.ID_CARD, 1)
            4 -> activity.paperLayout?.preparePages(DocumentGroup.ID_CARD, 2)
        }

        activity.scanTip?.let { tip ->
            tip.setBottomBgHeight((recyclerView.parent as View).height - recyclerView.top)
        }
        activity.scanTip?.let { tip ->
            tip.setScanProgressListener(FilterTipListener(activity))
        }
    }
}
