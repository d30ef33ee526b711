package app.ui.motion

import android.animation.ValueAnimator
import pdf.scanner.scannerapp.free.pdfscanner.view.ScanTipView

/**
 * The scan tip's finish, frame by frame: the line goes from where the result found it down to the
 * bottom background, so the whole paper ends scanned. [location] is the tip's window position.
 */
class ScanTipUpdateListener(val tipView: ScanTipView, val location: IntArray) :
    ValueAnimator.AnimatorUpdateListener {
    private val from = tipView.scanView.translationY

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val to = tipView.scanRange
        tipView.moveScanLine(from + (to - from) * animation.animatedFraction, location[1])
    }
}
