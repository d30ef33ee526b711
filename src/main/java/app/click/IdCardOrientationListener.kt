/*
 * Forwards each device orientation angle, sampled at the normal sensor rate, to the ID card cover
 * view.
 */
package app.click

import android.content.Context
import android.hardware.SensorManager
import android.view.OrientationEventListener
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraIDCardCoverView

class IdCardOrientationListener(
    context: Context,
    val coverView: CameraIDCardCoverView
) : OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {

    /**
     * The angle runs 0 to 359 degrees, or is ORIENTATION_UNKNOWN (-1) when the device lies flat;
     * either is passed on unchanged.
     */
    override fun onOrientationChanged(rotation: Int) {
        coverView.setOrientationChanged(rotation)
    }

}
