/*
 * Chooses one call by kind: starting the camera preview, calling g on a timepicker object, a
 * static call on an ad object, or tracking an event with a null second argument.
 */
package app.click

import com.inmobi.media.n1_2
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraActivity
import ads.ui.AdCallbacks
import ads.ui.TrackingEvent

class DispatchRunnable(val target: Any, val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> (target as CameraActivity).cameraHelper.startPreview()
            1 -> (target as com.google.android.material.timepicker.c_2).g()
            2 -> n1_2.c(target as n1_2)
            else -> AdCallbacks.track(target as TrackingEvent, null)
        }
    }
}
