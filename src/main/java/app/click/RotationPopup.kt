/*
 * Shows a drop-down popup of camera options below an anchor view and keeps the popup's content
 * upright as the device turns. Construction inflates the layout and sets its starting rotation
 * without animation. It then enables an orientation listener that feeds updateRotation, shows the
 * window, wires each option row to a toggle listener, and hands the orientation listener to the
 * dismiss handler. updateRotation snaps raw sensor angles to 0, 90, 180 or 270 degrees and keeps
 * the last choice in orientation. animateRotation then turns the view toward the matching angle.
 */
package app.click

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.appcompat.widget.SwitchCompat
import app.data.AppSettings
import pdf.scanner.scannerapp.free.pdfscanner.R
import kotlin.math.abs

class RotationPopup(
    @JvmField val context: Context,
    val anchorView: View,
    initialOrientation: Int,
    @JvmField val callback: CameraViewRef
) {

    /**
     * Holds the last snapped orientation, one of 0, 90, 180 or 270. A new animation starts only
     * when a reading snaps to a different value.
     */
    var orientation: Int = 0

    init {
        val popupView = LayoutInflater.from(context).inflate(
            R.layout.layout_menu_setting_camera_view,
            null,
            false
        )

        // force is true here, so the first rotation jumps without animation. Because orientation
        // starts at 0, an initial reading that snaps to 0 leaves the view's rotation untouched.
        updateRotation(popupView, initialOrientation, true)

        val orientationListener = OrientationWatcher(this, popupView, context)
        // If the device can't report orientation, the listener stays disabled and the content
        // keeps its starting rotation.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable()
        }
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val hasMagneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null

        val popupWindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        ).apply {
            isOutsideTouchable = true
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        val density = context.resources.displayMetrics.density
        // This is ten density-independent pixels, rounded to the nearest pixel and negated so the
        // popup shifts upward. At density 2.0, 10 * 2.0 + 0.5 = 20.5 truncates to 20, giving an
        // offset of -20.
        val offsetY = -(10 * density + 0.5).toInt()

        popupWindow.showAsDropDown(
            anchorView,
            0,
            offsetY,
            Gravity.END
        )

        val psSwitch = popupView.findViewById<SwitchCompat>(R.id.smPs)
        val gvSwitch = popupView.findViewById<SwitchCompat>(R.id.smGv)
        val slSwitch = popupView.findViewById<SwitchCompat>(R.id.smSl)

        psSwitch.isChecked = AppSettings.FACTORY.getInstance(context).isPsEnabled()
        gvSwitch.isChecked = AppSettings.FACTORY.getInstance(context).isGvEnabled()
        slSwitch.isChecked = AppSettings.FACTORY.getInstance(context).isSlEnabled()

        popupView.findViewById<View>(R.id.smPsRoot).setOnClickListener(
            ToggleClickListener(0, this, psSwitch)
        )

        popupView.findViewById<View>(R.id.smGvRoot).setOnClickListener(
            GridToggleListener(this, gvSwitch)
        )

        popupView.findViewById<View>(R.id.smSlRoot).setOnClickListener(
            SpiritLevelToggleListener(this, slSwitch)
        )

        // This option needs the magnetic field sensor
        if (!hasMagneticSensor) {
            popupView.findViewById<View>(R.id.smSlRoot).visibility = View.GONE
        }

        popupWindow.setOnDismissListener(
            DismissListener(orientationListener)
        )
    }

    fun updateRotation(targetView: View, orientation: Int, force: Boolean) {
        // Negative readings, such as the -1 the listener reports when the device lies flat, are
        // ignored and keep the current orientation.
        if (orientation < 0) return

        when (orientation) {
            in 20..340 -> {
                // Readings in 20..340 but outside the three 40-degree bands, such as 45 or 135,
                // match no branch and keep the last orientation. A reading near a band edge
                // therefore doesn't flip the view back and forth.
                when {
                    orientation in 70..110 && this.orientation != 90 -> {
                        this.orientation = 90
                        animateRotation(targetView, 90, force)
                    }

                    orientation in 160..200 && this.orientation != 180 -> {
                        this.orientation = 180
                        animateRotation(targetView, 180, force)
                    }

                    orientation in 250..290 && this.orientation != 270 -> {
                        this.orientation = 270
                        animateRotation(targetView, 270, force)
                    }
                }
            }

            else -> {
                // Readings below 20 or above 340 count as upright. For example, 350 snaps to 0 and
                // animates only if the last orientation wasn't already 0.
                if (this.orientation != 0) {
                    this.orientation = 0
                    animateRotation(targetView, 0, force)
                }
            }
        }
    }

    companion object {
        fun animateRotation(
            targetView: View,
            orientation: Int,
            force: Boolean
        ) {
            targetView.clearAnimation()

            // An earlier shortest-way animation can leave the rotation outside 0..360, so it is
            // folded back into that range. For example, -90 % 360 is -90, which becomes 270.
            val normalizedCurrentAngle = (targetView.rotation % 360f).let {
                if (it < 0f) it + 360f else it
            }

            // The view turns opposite to the device: orientation 90 gives 270, 270 gives 90, and 0
            // gives 360 % 360 = 0.
            val targetAngle = (360f - orientation) % 360f

            if (force) {
                targetView.rotation = targetAngle
                return
            }

            // Turn the shorter way around the circle
            val adjustedTargetAngle =
                if (abs(targetAngle - normalizedCurrentAngle) > 180f) {
                    if (targetAngle > normalizedCurrentAngle) {
                        targetAngle - 360f
                    } else {
                        targetAngle + 360f
                    }
                } else {
                    targetAngle
                }

            ValueAnimator.ofFloat(normalizedCurrentAngle, adjustedTargetAngle).apply {
                addUpdateListener(RotationAnimatorListener(targetView))
                start()
            }
        }
    }
}
