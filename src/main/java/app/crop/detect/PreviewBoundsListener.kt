/*
 * Waits for the first layout of the view it is registered on, then sets the preview bottom margin
 * to the anchor's bottom minus that view's top, clamped to zero.
 */
package app.crop.detect

import android.view.View
import pdf.scanner.scannerapp.free.pdfscanner.process.crop.CropActivity

class PreviewBoundsListener(
    private val activity: CropActivity,
    private val anchor: View
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // One-shot: later layouts do not change the margin again.
        v.removeOnLayoutChangeListener(this)
        activity.pageAdapter?.updatePreviewBounds((anchor.bottom - v.top).coerceAtLeast(0))
    }
}
