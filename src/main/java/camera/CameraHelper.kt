/*
 * Runs the back camera's life cycle from the preview surface's callbacks. Creating or resizing the
 * surface marks it ready and calls startPreview, which opens and configures the camera once and
 * then attaches the surface. Destroying the surface releases the camera. The capture fields
 * (isCapturing, saveJob, timeoutRunnable) are shared with CameraPictureCallback and
 * CameraTimeoutRunnable, which set and clear them around each shot. buildResult later turns the
 * saved JPEG's bounds and the panel size into a crop rectangle, a scale and an angle.
 */
package camera

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.hardware.Camera
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.a.CameraView
import androidx.core.content.ContextCompat
import app.log.ErrorLogger
import java.io.File
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Job
import orientation.RotationUtils
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraPanelView

/**
 * Drives the back camera through the Camera1 API: opens it when the preview surface exists,
 * picks the picture, preview and JPEG-thumbnail sizes, shows the preview in [cameraView], and
 * handles flash, tap-to-focus and zoom. Taking the picture itself is done by CameraActivity with
 * a [CameraPictureCallback].
 */
class CameraHelper(
    val activity: CameraActivity,
    val context: Context,
    val host: CameraPanelView.Listener
) : CameraView.StateListener, CameraView.ControlListener {

    /**
     * Null means closed. startPreview opens the camera only while this is null, and releaseCamera
     * clears it first, so a second release returns at once.
     */
    var camera: Camera? = null
    /**
     * Set on open and kept after release, so cameraFacing is 0 only before the first open.
     */
    var cameraId: Int? = null
    val cameraFacing: Int get() = cameraId ?: 0
    /**
     * These three sizes are filled by configure on first open. thumbnailSize falls back to
     * previewSize when no usable JPEG thumbnail size exists.
     */
    var previewSize: CameraPreviewSize? = null
    var pictureSize: CameraPreviewSize? = null
    var thumbnailSize: CameraPreviewSize? = null

    /**
     * Bound to the main looper, so posted timeouts run on the UI thread.
     */
    val handler = Handler(Looper.getMainLooper())
    /** Timeouts of takePicture are posted here. */
    val cameraHandler: Handler get() = handler
    /**
     * Posted when a shot starts. CameraPictureCallback removes it when the shot comes back empty,
     * and CameraTimeoutRunnable clears it when it fires.
     */
    var timeoutRunnable: Runnable? = null
    var focusRunnable: Runnable? = null
    /**
     * The coroutine that saves a shot, kept so the timeout can cancel it.
     */
    var saveJob: Job? = null
    /**
     * True from onPictureTaken until the shot ends. While true, taps do not focus and
     * onSurfaceChanged does not restart the preview.
     */
    var isCapturing = false
    /** 1 while the preview runs, 0 otherwise. */
    var previewState = 0
    /** True when the focus mode is "auto", which focuses only on autoFocus(). */
    var autoFocus = false
    /**
     * startPreview does nothing while this is null. configure also hands it the chosen preview
     * size.
     */
    var cameraView: CameraView? = null
    /**
     * The panel's on-screen size, read by buildResult. When it is null or has a zero side, the
     * picture is not cropped.
     */
    var previewDisplaySize: CameraPreviewSize? = null
    var layoutSize: CameraPreviewSize? = null
    var previewSizeTask: Any? = null
    var pendingTask: Any? = null
    var actionThread: Any? = null

    /**
     * Toggled only by the three surface callbacks.
     */
    private var surfaceReady = false
    /**
     * While false, startPreview is a no-op.
     */
    private var captureEnabled = true
    /**
     * Remembered even with no camera open, so configure can turn the torch back on at the next
     * open.
     */
    private var flashOn = false

    fun setCaptureEnabled(enabled: Boolean) {
        captureEnabled = enabled
    }

    /**
     * Only writes the field; the preview is neither started nor stopped.
     */
    fun restorePreviewState(state: Int) {
        previewState = state
    }

    /** Opens the camera if needed and starts the preview; does nothing without permission or surface. */
    fun startPreview() {
        val view = cameraView ?: return
        // Both a live surface and enabled capture are needed before the camera is touched.
        if (!surfaceReady || !captureEnabled) return
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) return
        try {
            var cam = camera
            if (cam == null) {
                val id = backCameraId()
                // An exception from open lands in the catch below, which resets the helper.
                cam = Camera.open(id) ?: return
                camera = cam
                cameraId = id
                // Configured only on first open; later restarts reuse the parameters already set.
                configure(cam, id)
            }
            // The surface is attached on every start because a recreated surface has a new holder.
            cam.setPreviewDisplay(view.surfaceView.holder)
            cam.startPreview()
            previewState = 1
        } catch (e: Exception) {
            ErrorLogger.logError("chsp", e)
            // Releasing here leaves camera null, so the next startPreview tries a fresh open.
            releaseCamera()
        }
    }

    fun releaseCamera() {
        val cam = camera ?: return
        // Cleared before stopping, so the helper counts the camera as closed even if stopPreview
        // throws.
        camera = null
        previewState = 0
        try {
            cam.stopPreview()
            cam.release()
        } catch (e: Exception) {
            ErrorLogger.logError("chrc", e)
        }
    }

    fun setFlash(on: Boolean) {
        // Stored before the camera check, so a flash choice made while closed still applies later.
        flashOn = on
        val cam = camera ?: return
        try {
            val params = cam.parameters
            // Torch mode keeps the light on during the preview, not only at the moment of the
            // shot.
            val mode = if (on) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF
            // When the device lacks the mode, the parameters are left unchanged and no error is
            // raised.
            if (params.supportedFlashModes?.contains(mode) == true) {
                params.flashMode = mode
                cam.parameters = params
            }
        } catch (e: Exception) {
            ErrorLogger.logError("chsf", e)
        }
    }

    /**
     * After a tap-to-focus, goes back to the best standing focus mode: continuous-picture, then
     * auto, then continuous-video. autoFocus is true only for "auto".
     */
    fun restoreFocusMode() {
        val cam = camera ?: return
        try {
            val params = cam.parameters
            val modes: Collection<String?>? = params.supportedFocusModes
            // If none of the three modes is listed, the focus mode and autoFocus keep their
            // values, but the parameters are still written back.
            if (modes != null && modes.isNotEmpty()) {
                if (modes.contains("continuous-picture")) {
                    params.focusMode = "continuous-picture"
                    autoFocus = false
                } else if (modes.contains("auto")) {
                    params.focusMode = "auto"
                    autoFocus = true
                } else if (modes.contains("continuous-video")) {
                    params.focusMode = "continuous-video"
                    autoFocus = false
                }
            }
            cam.parameters = params
        } catch (e: Exception) {
            ErrorLogger.logError("cafripcp", e)
        }
    }

    private fun backCameraId(): Int {
        val info = Camera.CameraInfo()
        for (i in 0 until Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(i, info)
            // Picks the first back-facing camera by index.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) return i
        }
        // When no camera faces back, index 0 is used, whatever way it faces.
        return 0
    }

    private fun configure(cam: Camera, id: Int) {
        val params = cam.parameters
        // Picks the largest size by pixel count, multiplied as Long.
        val picture = params.supportedPictureSizes.maxByOrNull { it.width.toLong() * it.height }
        if (picture != null) {
            params.setPictureSize(picture.width, picture.height)
            pictureSize = CameraPreviewSize(picture.width, picture.height)
        }
        // Example: a 4000x3000 picture gives 1.333. With no picture sizes, 4:3 is assumed.
        val ratio = picture?.let { it.width.toFloat() / it.height } ?: (4f / 3f)
        // The preview closest to the picture's ratio, the largest among equals.
        val preview = params.supportedPreviewSizes.minWithOrNull(
            compareBy<Camera.Size> { abs(it.width.toFloat() / it.height - ratio) }
                .thenByDescending { it.width.toLong() * it.height }
        )
        // Example with ratio 1.333: 1920x1080 is off by 0.444 and 1440x1080 by 0. If 640x480 also
        // matches exactly, 1440x1080 still wins by its larger area.
        if (preview != null) {
            params.setPreviewSize(preview.width, preview.height)
            previewSize = CameraPreviewSize(preview.width, preview.height)
        }
        // Zero-width entries are dropped, since the Camera API lists 0x0 to mean no thumbnail.
        val thumb = params.supportedJpegThumbnailSizes?.filter { it.width > 0 }?.maxByOrNull { it.width.toLong() * it.height }
        thumbnailSize = if (thumb != null) CameraPreviewSize(thumb.width, thumb.height) else previewSize
        val modes = params.supportedFocusModes
        // When neither mode is offered, the device's default focus mode stays and autoFocus keeps
        // its earlier value.
        when {
            modes?.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) == true -> {
                params.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                autoFocus = false
            }
            modes?.contains(Camera.Parameters.FOCUS_MODE_AUTO) == true -> {
                params.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
                autoFocus = true
            }
        }
        // Brings back a torch that was switched on before the camera opened.
        if (flashOn && params.supportedFlashModes?.contains(Camera.Parameters.FLASH_MODE_TORCH) == true) {
            params.flashMode = Camera.Parameters.FLASH_MODE_TORCH
        }
        cam.parameters = params
        cam.setDisplayOrientation(RotationUtils.getRotation(id, 0))
        // The size is also saved under the same "ca_d" keys that PreviewSizeRunnable writes, for
        // the next start.
        previewSize?.let { size ->
            cameraView?.setCameraPreviewSize(size)
            context.getSharedPreferences("ca_d", 0).edit()
                .putInt("pi_cbpw", size.width).putInt("pi_cbph", size.height).apply()
        }
    }

    override fun onSurfaceCreated() {
        // Must come before startPreview, which returns while the surface is not ready.
        surfaceReady = true
        startPreview()
    }

    override fun onSurfaceChanged() {
        surfaceReady = true
        // A resize restarts the preview only when it is stopped and no shot is pending.
        if (previewState == 0 && !isCapturing) startPreview()
    }

    override fun onSurfaceDestroyed() {
        surfaceReady = false
        releaseCamera()
    }

    override fun focus(x: Float, y: Float, callback: CameraFocusCallback) {
        val cam = camera ?: return
        // Taps are ignored while a picture is being taken or saved.
        if (isCapturing) return
        try {
            val params = cam.parameters
            if (params.maxNumFocusAreas > 0) {
                // The tap is a fraction of the portrait view; camera areas run -1000..1000 in the
                // sensor's landscape frame.
                val cx = (y * 2000 - 1000).toInt()
                val cy = ((1 - x) * 2000 - 1000).toInt()
                val half = 100
                val rect = Rect(
                    max(-1000, cx - half), max(-1000, cy - half),
                    min(1000, cx + half), min(1000, cy + half)
                )
                // A weight of 1000 is the highest a Camera.Area allows.
                params.focusAreas = listOf(Camera.Area(rect, 1000))
                // Auto mode makes autoFocus() focus on the area; restoreFocusMode later puts the
                // standing mode back.
                if (params.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_AUTO) == true) {
                    params.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
                }
                cam.parameters = params
            }
            // Any sweep still running is cancelled before the new one starts.
            cam.cancelAutoFocus()
            cam.autoFocus(FocusCallback(callback, this))
        } catch (e: Exception) {
            ErrorLogger.logError("chfc", e)
        }
    }

    override fun zoom(delta: Float) {
        val cam = camera ?: return
        try {
            val params = cam.parameters
            if (!params.isZoomSupported) return
            // A double tap sends a large negative delta, which resets the zoom.
            params.zoom = (params.zoom + delta.toInt()).coerceIn(0, params.maxZoom)
            cam.parameters = params
        } catch (e: Exception) {
            ErrorLogger.logError("chzm", e)
        }
    }

    companion object {
        /** Makes the parent folder and removes an old file at [path]. */
        fun prepareFile(path: String) {
            val file = File(path)
            file.parentFile?.mkdirs()
            // An old file at the path is deleted so the new shot does not land on it. createFile
            // returns the File without creating it on disk.
            if (file.exists()) file.delete()
        }

        fun createFile(path: String): File {
            prepareFile(path)
            return File(path)
        }

        /**
         * The part of the picture the user saw in the preview panel (the preview fills the panel's
         * width, so the panel cuts its long side), the scale that brings it within
         * [maxImageSize], and the clockwise angle that stands it upright.
         */
        fun buildResult(
            helper: CameraHelper,
            data: ByteArray,
            originalRotation: Int,
            page: Int,
            previewSize: CameraPreviewSize,
            pictureSize: CameraPreviewSize,
            thumbnailSize: CameraPreviewSize,
            maxImageSize: Int
        ): Triple<Rect, Float, Float> {
            // Decodes only the bounds, so no pixel memory is used.
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeByteArray(data, 0, data.size, options)
            // When the bounds cannot be read, the configured picture size stands in for each side.
            val w = if (options.outWidth > 0) options.outWidth else pictureSize.width
            val h = if (options.outHeight > 0) options.outHeight else pictureSize.height
            // Brings the sum into 0..359 even when it is negative. For example, 90 + 270 gives 0,
            // and -90 gives 270.
            val angle = ((RotationUtils.getRotation(helper.cameraFacing, originalRotation) + page) % 360 + 360) % 360
            val turned = angle == 90 || angle == 270
            val uprightW = if (turned) h else w
            val uprightH = if (turned) w else h
            var visible = 1f
            val panel = helper.previewDisplaySize
            if (panel != null && panel.width > 0 && panel.height > 0) {
                // Example: a 4000x3000 picture at angle 90 stands upright as 3000x4000. In a
                // 1080x1200 panel it shows 1440 high, so visible is 1200/1440, about 0.833.
                val shownHeight = panel.width.toFloat() * uprightH / uprightW
                visible = min(1f, panel.height / shownHeight)
            }
            // When turned, the upright long side is the raw width, so that side is cut. Continuing
            // the example: cut = 333 and the rectangle is (333, 0, 3667, 3000).
            val rect = if (turned) {
                val cut = (w * (1 - visible) / 2).toInt()
                Rect(cut, 0, w - cut, h)
            } else {
                val cut = (h * (1 - visible) / 2).toInt()
                Rect(0, cut, w, h - cut)
            }
            val longest = max(rect.width(), rect.height())
            // Scales down only when maxImageSize is positive and below the longest side. For
            // example, 2000 over 3334 gives 0.6; 0, or a value at least the longest side, gives 1.
            val scale = if (maxImageSize in 1 until longest) maxImageSize.toFloat() / longest else 1f
            return Triple(rect, scale, angle.toFloat())
        }
    }
}
