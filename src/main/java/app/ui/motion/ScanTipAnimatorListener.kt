/*
 * Posts each animation frame of the scan tip to its tip container as a type 0
 * ScanTipAnimationRunnable, so the frame's work runs later on that view's queue.
 */
package app.ui.motion

import android.animation.ValueAnimator
import pdf.scanner.scannerapp.free.pdfscanner.view.ScanTipView

class ScanTipAnimatorListener(val scanTipView: ScanTipView) :
    ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val support = scanTipView
        support.tipContainer.post(
            ScanTipAnimationRunnable(0, animation, support)
        )
    }
}
