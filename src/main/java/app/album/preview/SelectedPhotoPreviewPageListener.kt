package app.album.preview

import androidx.viewpager2.widget.ViewPager2

import analytics.EventLogger

import pdf.scanner.scannerapp.free.pdfscanner.process.album.detail.SelectedPhotoPreviewActivity

/**
 * ViewPager page change listener.
 * Syncs main preview, thumbnail strip, and UI on page change.
 */
class SelectedPhotoPreviewPageListener(
    val activity: SelectedPhotoPreviewActivity
) : ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(position: Int) {
        activity.currentPosition = position

        // sync thumbnail strip
        activity.photoThumbRCV.scrollToPosition(position)
        val adapter = activity.photoThumbRCVAdapter
        // The old index is read before overwriting so both the old and new thumbnails are redrawn;
        // equal indexes notify one item twice.
        val prev = adapter.selectedPosition
        adapter.selectedPosition = position
        adapter.notifyItemChanged(prev)
        adapter.notifyItemChanged(adapter.selectedPosition)

        activity.updateUi()

        // skip analytics on initial load
        if (activity.pending) {
            EventLogger.logEvent("import", "imgview_change")
        }
        // Set after the check, so only the first call (pending still false) logs nothing.
        activity.pending = true
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // no-op
    }

    override fun onPageScrollStateChanged(state: Int) {
        // no-op
    }
}
