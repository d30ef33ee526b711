package app.click

import android.view.View
import app.log.ErrorLogger
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraPanelView

/**
 * Panel work posted after the shutter flash (CameraAnimationListener). Kind 0, the only kind
 * posted: the flash cover is hidden and the newest thumbnail is copied under the one that the next
 * shot animates in.
 */
class PanelActionRunnable(val panel: CameraPanelView, val kind: Int) : Runnable {
    override fun run() {
        // Failures while swapping the preview are logged under a tag and not rethrown.
        try {
            panel.coverCameraView.visibility = View.INVISIBLE
            panel.batchPreviewPreIV.setImageDrawable(panel.batchPreviewIV.drawable)
        } catch (e: Throwable) {
            ErrorLogger.log("cpvtpfa", e)
        }
    }
}
