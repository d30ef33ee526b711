/*
 * Takes the result of one takePicture call. An empty or missing JPEG ends the shot at once: the
 * timeout is cancelled, capture is cleared, the preview restarts and the screen gets nulls.
 * Otherwise the bytes are saved in a coroutine on the activity's scope.
 */
package camera

import android.hardware.Camera
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraActivity

/**
 * Receives the JPEG of one shot and saves it as the page's raw image (takePhotoCoroutine), with
 * the device's [degree] as its rotation.
 */
class CameraPictureCallback(
    private val helper: CameraHelper,
    private val cameraId: Int,
    private val path: String,
    private val degree: Int,
    private val previewSize: CameraPreviewSize,
    private val pictureSize: CameraPreviewSize,
    private val thumbnailSize: CameraPreviewSize,
    private val maxImageSize: Int,
    private val activity: CameraActivity
) : Camera.PictureCallback {

    override fun onPictureTaken(data: ByteArray?, camera: Camera?) {
        // Set before any work so taps and surface changes leave the camera alone during the save.
        helper.isCapturing = true
        if (data == null || data.isEmpty()) {
            helper.timeoutRunnable?.let { helper.cameraHandler.removeCallbacks(it) }
            helper.isCapturing = false
            helper.startPreview()
            activity.onPhotoTaken(null, null, null)
            return
        }
        // The job is kept on the helper so CameraTimeoutRunnable can cancel the save.
        helper.saveJob = activity.launch {
            takePhotoCoroutine(
                helper, data, 0, path, degree,
                previewSize, pictureSize, thumbnailSize, maxImageSize, activity
            )
        }
    }
}
