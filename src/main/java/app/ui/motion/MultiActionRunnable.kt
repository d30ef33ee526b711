/*
 * Runs one of four UI follow-ups on a target passed as Any, chosen by type: the scan tip finish
 * animation, a full refresh of the document adapter, a call to Aq.a, or, for any other type,
 * clearing MainActivity's isBusy flag.
 */
package app.ui.motion

import com.inmobi.media.Aq
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.view.ScanTipView
import pdf.scanner.scannerapp.free.pdfscanner.view.ScanTipHideListener

class MultiActionRunnable(val target: Any, val type: Int) : Runnable {
    override fun run() {
        when (type) {
            0 -> {
                val support = target as ScanTipView
                // The progress bar is filled to 100 with animation before the finish animator is
                // set up.
                support.progressBar.setProgress(100, true)
                // The view's position in the window is read once here and handed to
                // ScanTipUpdateListener with the view.
                val array = IntArray(2)
                support.getLocationInWindow(array)
                val longValue = support.scanView.duration.toLong()
                val finishAnimator = support.finishAnimator
                // The finish animation lasts half the scan view's duration and starts after a 50
                // ms delay; for example, a duration of 1200 gives 600.
                finishAnimator.duration = longValue / 2
                // Listeners are added on every run of this branch, so running it again on the same
                // animator adds another pair.
                finishAnimator.addUpdateListener(ScanTipUpdateListener(support, array))
                finishAnimator.addListener(ScanTipHideListener(support))
                finishAnimator.startDelay = 50L
                finishAnimator.start()
            }

            1 -> {
                val support = target as AiDocumentActivity
                support.adapter.notifyDataSetChanged()
            }

            2 -> {
                val support = target as Aq
                Aq.a(support)
            }

            else -> {
                val support = target as MainActivity
                support.isBusy = false
            }
        }
    }
}
