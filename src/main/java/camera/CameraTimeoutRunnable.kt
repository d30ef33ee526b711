package camera

import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraActivity

/**
 * Kind 0: the camera gave no picture within the timeout; the capture is given up, the preview
 * restarted and the screen told there is no photo.
 */
class CameraTimeoutRunnable(
    private val kind: Int,
    private val activity: CameraActivity,
    private val helper: CameraHelper
) : Runnable {
    override fun run() {
        if (kind != 0) return
        helper.timeoutRunnable = null
        helper.saveJob?.cancel()
        helper.saveJob = null
        helper.isCapturing = false
        helper.startPreview()
        activity.onPhotoTaken(null, null, null)
    }
}
