package app.ui.motion

import pdf.scanner.scannerapp.free.pdfscanner.view.GradientBlueTextView

/**
 * Posted by GradientBlueTextView after it changed its height inside onLayout: kind 0 lays the view
 * out again with the new height (as ViewActionRunnable kind 0 does for GradientYellowTextView).
 */
class ResizeTextRunnable(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> (target as GradientBlueTextView).requestLayout()
        }
    }
}
