/*
 * Reacts only to the end of a camera panel animation, posting a panel action of kind 0 after 100
 * ms; start, repeat and cancel are ignored.
 */
package app.click

import android.animation.Animator
import android.os.Handler
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraPanelView

class CameraAnimationListener(val cameraPanel: CameraPanelView) : Animator.AnimatorListener {

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        Handler().postDelayed(PanelActionRunnable(cameraPanel, 0), 100L)
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
    }
}
