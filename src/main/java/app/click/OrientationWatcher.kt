/*
 * Forwards every orientation reading from the device sensor, sampled at the normal sensor rate, to
 * the popup's rotation update for the target view, always with force false so changes animate.
 */
package app.click

import android.content.Context
import android.hardware.SensorManager
import android.view.OrientationEventListener
import android.view.View

class OrientationWatcher(
    val popup: RotationPopup,
    val targetView: View,
    context: Context
) : OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {

    override fun onOrientationChanged(orientation: Int) {
        popup.updateRotation(
            targetView = targetView,
            orientation = orientation,
            force = false
        )
    }
}
