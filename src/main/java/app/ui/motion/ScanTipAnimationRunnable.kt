package app.ui.motion

import android.animation.ValueAnimator
import pdf.scanner.scannerapp.free.pdfscanner.view.ScanTipView

/** One frame of the scan tip's sweep (kind 0, posted by ScanTipAnimatorListener). */
class ScanTipAnimationRunnable(val type: Int, val animation: ValueAnimator, val tipView: ScanTipView) : Runnable {
    override fun run() {
        val tip = tipView
        // A frame posted before the first result ended the scan must not pull the line back up.
        if (tip.bottomBgReady) return
        val location = IntArray(2)
        tip.getLocationInWindow(location)
        tip.moveScanLine(animation.animatedValue as Float * tip.scanRange, location[1])
        // Each sweep adds 10%; the bar stops at 90 until the result brings it to 100.
        val sweeps = animation.currentPlayTime * 10 / tip.scanView.duration
        tip.progressBar.progress = sweeps.coerceAtMost(90L).toInt()
    }
}
