package app.init

import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraActivity

/** Capture is over: the torch goes off with the panel's flash switch. */
class InitCallback(private val activity: CameraActivity) : Runnable {
    override fun run() {
        activity.cameraHelper.setFlash(false)
    }
}
