/*
 * Follows the camera page preview's pager. On each selection it stores the position, moves the
 * thumbnail highlight, scrolls the strip and refreshes the counter and done button.
 */
package photopreview

import androidx.viewpager2.widget.ViewPager2
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.preview.CacheAiDocumentPhotoPreviewActivity

/** Keeps the camera page preview's counter, check mark and thumbnail strip on the page shown. */
class PreviewPageChangeListener(
    private val activity: CacheAiDocumentPhotoPreviewActivity
) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        activity.currentPosition = position
        val adapter = activity.photoThumbRCVAdapter
        val old = adapter.selectedPosition
        adapter.selectedPosition = position
        // Both the old and the new row are rebound, so only the new one appears selected.
        adapter.notifyItemChanged(old)
        adapter.notifyItemChanged(position)
        activity.photoThumbRCV.scrollToPosition(position)
        activity.updatePositionText()
        activity.updateDoneButton()
    }
}
