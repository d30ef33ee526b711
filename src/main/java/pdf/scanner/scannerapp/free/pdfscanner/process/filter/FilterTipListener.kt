/*
 * Reacts to the scan tip animation. Progress moves the paper layout. When the scan finishes, it
 * clears the auto filter pending flag, refreshes the title and hides the paper layout. It then
 * picks which tools and paging controls to show from the page count and document type.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.filter

import android.annotation.SuppressLint
import android.view.View
import pdf.scanner.scannerapp.free.pdfscanner.view.ScanTipView
import document.AiDocumentType
import document.CaptureMode

class FilterTipListener(private val activity: FilterActivity) : ScanTipView.ScanProgressListener {

    @SuppressLint("SetTextI18n")
    override fun onScanFinished() {
        activity.run {
            autoFilterPending = false
            updateTitleBar()

            paperLayout?.visibility = View.GONE

            // 证件照模式下隐藏工具按钮
            if (pageFiles.size > 1 && documentType?.captureMode != CaptureMode.ID_CARD) {
                toolContainer?.visibility = View.VISIBLE
                toolImage?.visibility = View.VISIBLE
                toolText?.visibility = View.VISIBLE
            } else {
                toolContainer?.visibility = View.GONE
            }

            // Combined card and combined sheet types hide paging even with several pages. In the
            // other branch, updateNavButtons decides the prev and next buttons.
            if (pageFiles.size > 1 && documentType != AiDocumentType.COMBINED_CARD && documentType != AiDocumentType.COMBINED_SHEET) {
                pageCounter?.visibility = View.VISIBLE
                updatePageCounter(currentPage)
                updateNavButtons()
            } else {
                pageCounter?.visibility = View.GONE
                prevButton?.visibility = View.GONE
                nextButton?.visibility = View.GONE
            }
        }
    }

    override fun onScanProgress(f: Float) {
        activity.paperLayout?.setGlobalPosition(f)
    }
}
