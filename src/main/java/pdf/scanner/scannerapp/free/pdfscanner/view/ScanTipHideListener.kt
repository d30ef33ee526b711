/*
 * When the tip's hide animation ends, it notifies the scan progress listener if one is set, then
 * removes the tip from layout with GONE. Start, repeat and cancel do nothing.
 */
package pdf.scanner.scannerapp.free.pdfscanner.view

import android.animation.Animator
import android.view.View

class ScanTipHideListener(private val tipView: ScanTipView) : Animator.AnimatorListener {
    override fun onAnimationEnd(animator: Animator) {
        tipView.scanProgressListener?.onScanFinished()
        tipView.visibility = View.GONE
    }

    override fun onAnimationRepeat(animator: Animator) {
    }

    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationStart(animator: Animator) {
    }
}
