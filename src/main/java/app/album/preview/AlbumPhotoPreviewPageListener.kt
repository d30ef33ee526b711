package app.album.preview

import androidx.viewpager2.widget.ViewPager2

import analytics.EventLogger

import pdf.scanner.scannerapp.free.pdfscanner.process.album.detail.AlbumPhotoPreviewActivity

/**
 * ViewPager page change listener.
 * Tracks current position and triggers UI updates when page changes.
 */
class AlbumPhotoPreviewPageListener(
    val activity: AlbumPhotoPreviewActivity
) : ViewPager2.OnPageChangeCallback() {

    /**
     * currentPosition is set before updateUi(), so anything updateUi() reads from it is already
     * the new page.
     */
    override fun onPageSelected(position: Int) {
        activity.currentPosition = position
        activity.updateUi()

        // Logged on every call; unlike the selected-photo listener, the first call is not skipped.
        EventLogger.logEvent("import", "imgdetails_change")
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // no-op
    }

    override fun onPageScrollStateChanged(state: Int) {
        // no-op
    }
}
