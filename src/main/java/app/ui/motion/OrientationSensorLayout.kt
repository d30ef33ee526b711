/*
 * Turns accelerometer and magnetometer readings into roll and pitch and hands them to subclasses
 * through onTilt. Listening for both sensors starts when the view is attached and stops when it is
 * detached, so events only arrive while the view is in a window. The latest reading of each sensor
 * is kept in its own array, and both are combined on every event of either type.
 */
package app.ui.motion

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

abstract class OrientationSensorLayout : ConstraintLayout, SensorEventListener {

    val sensorManager: SensorManager?
    val accelerometerValues = FloatArray(3)
    val magnetometerValues = FloatArray(3)
    
    val rotationMatrix = FloatArray(9)
    val orientationAngles = FloatArray(3)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, 0) {
        sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    }

    final override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        sensorManager?.let { sm ->
            sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL)
            sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    final override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        sensorManager?.unregisterListener(this)
    }

    final override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, accelerometerValues, 0, accelerometerValues.size)
        } else if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, magnetometerValues, 0, magnetometerValues.size)
        }

        // Passing null skips the inclination matrix. getOrientation then writes azimuth, pitch and
        // roll, in radians, into indexes 0, 1 and 2 of orientationAngles.
        SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magnetometerValues)
        SensorManager.getOrientation(rotationMatrix, orientationAngles)
        
        // Roll is negated before it reaches onTilt and pitch is passed unchanged; for example, a
        // roll of 0.3 rad arrives as -0.3.
        val roll = -orientationAngles[2]
        val pitch = orientationAngles[1]
        
        onTilt(roll, pitch)
    }

    final override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    /**
     * Called on every sensor event of either registered type, with both angles in radians.
     */
    abstract fun onTilt(roll: Float, pitch: Float)
}
