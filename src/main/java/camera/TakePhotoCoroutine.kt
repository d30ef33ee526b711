/*
 * Saves a captured photo on the IO dispatcher and then, back in the caller's context, clears the
 * helper's save job and pending timeout. It then restarts the camera preview and hands the
 * result's fields to the activity. The result is read as a Triple whose parts are cast to Rect,
 * Float and Float, and a null result gives onPhotoTaken three nulls.
 */
package camera

import android.graphics.Rect
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.ErrorLogger
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraActivity
import camera.CameraPreviewSize

suspend fun takePhotoCoroutine(
    cameraHelper: CameraHelper,
    data: ByteArray,
    page: Int,
    savePath: String,
    originalRotation: Int,
    camera: CameraPreviewSize,
    tempDir: CameraPreviewSize,
    thumbnailRect: CameraPreviewSize,
    camera1: Int,
    activity: CameraActivity
) {
    // ── 1. Switch to IO dispatcher for file-heavy processing ─────────────────
    val io = Dispatchers.IO

    // ── 2. Save the photo and build the result ───────────────────────────────
    val result = withContext(io) {
        saveResultCoroutine(
            savePath, cameraHelper, data, originalRotation, page,
            camera, tempDir, thumbnailRect, camera1
        )
    }
    val imageData = result as Triple<*, *, *>?

    // ── 3. Update camera helper state ────────────────────────────────────────
    cameraHelper.saveJob = null

    // The pending timeout runnable is removed from the handler once the save has returned.
    cameraHelper.timeoutRunnable?.let { cameraHelper.handler.removeCallbacks(it) }

    try {
        // isCapturing is cleared before the preview state is restored. If restoring or starting
        // throws, the error is logged and startPreview is still called.
        cameraHelper.isCapturing = false
        cameraHelper.restorePreviewState(cameraHelper.previewState)
        cameraHelper.startPreview()
    } catch (err: Throwable) {
        ErrorLogger.logError("chtptp", err)
        cameraHelper.startPreview()
    }

    // ── 4. Notify activity with the result fields ────────────────────────────
    val dataClass   = imageData?.first as Rect?
    val aspectRatio = if (imageData != null) imageData.second as Float? else null
    val quality     = if (imageData != null) imageData.third as Float? else null

    activity.onPhotoTaken(dataClass, aspectRatio, quality)
}
