package camera

import android.hardware.Camera
import android.view.View
import androidx.appcompat.app.a.CameraView
import analytics.EventLogger
import camera.CameraFocusCallback
import app.ui.callbacks.DelayedActionRunnable
import app.util4.AnalyticsLogger

class FocusCallback(
    val viewHolder: CameraFocusCallback,
    val cameraHelper: CameraHelper
) : Camera.AutoFocusCallback {

    override fun onAutoFocus(
        success: Boolean,
        camera: Camera
    ) {
        // The holder's target must be a CameraView, or this cast throws.
        val cameraView = viewHolder.target as CameraView

        // On success the focus view is marked selected and handed to a runnable after 3 s. On
        // failure it is hidden at once.
        if (success) {
            cameraView.focusView.isSelected = true

            val hideFocusRunnable = DelayedActionRunnable(cameraView, 4)
            cameraView.focusHandler.postDelayed(hideFocusRunnable, 3000L)
        } else {
            cameraView.focusView.visibility = View.INVISIBLE
        }

        val helper = cameraHelper
        val cam = helper.activity
        if (success) {
            AnalyticsLogger.instance.javaClass
            EventLogger.log("camera", "focus_done")
        }
        // Runs whether or not focus succeeded. The next runnable is kept on the helper and posted
        // 3 s later.
        // (The focus-mode reset is kind 1 of the merged app.ui.callbacks.MultiActionRunnable.)
        val focusRunnable = Runnable { helper.restoreFocusMode() }
        helper.focusRunnable = focusRunnable
        helper.handler.postDelayed(focusRunnable, 3000L)
    }
}
