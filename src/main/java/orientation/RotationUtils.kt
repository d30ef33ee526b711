package orientation

import android.hardware.Camera

object RotationUtils {
    /**
     * Clockwise degrees to turn a picture from the camera [cameraId] so that it stands upright,
     * with the device held at [deviceOrientation] degrees (0, 90, 180 or 270).
     */
    fun getRotation(cameraId: Int, deviceOrientation: Int): Int {
        val info = Camera.CameraInfo()
        return try {
            Camera.getCameraInfo(cameraId, info)
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                (info.orientation - deviceOrientation + 360) % 360
            } else {
                (info.orientation + deviceOrientation) % 360
            }
        } catch (e: RuntimeException) {
            (90 + deviceOrientation) % 360
        }
    }
}
