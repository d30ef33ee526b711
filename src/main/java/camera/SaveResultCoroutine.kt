/*
 * Saves captured JPEG bytes to savePath by writing them to a sibling .tmp file, setting its EXIF
 * orientation when the combined rotation is not a multiple of 360, and renaming it over the
 * output. It returns whatever CameraHelper.buildResult produces from the in-memory bytes. If the
 * rename fails, the temp file is deleted and null is returned. If anything throws, the error is
 * logged, a still-open stream is closed, both files are deleted and null is returned.
 */
package camera

import androidx.exifinterface.media.ExifInterface
import app.log.ErrorLogger
import orientation.RotationUtils
import camera.CameraPreviewSize
import java.io.File
import java.io.FileOutputStream

suspend fun saveResultCoroutine(
    savePath: String,
    cameraHelper: CameraHelper,
    data: ByteArray,
    originalRotation: Int,
    page: Int,
    camera: CameraPreviewSize,
    tempDir: CameraPreviewSize,
    thumbnailRect: CameraPreviewSize,
    camera1: Int
): Any? {
    val outputFile = File(savePath)
    val tmpFile = File(savePath + ".tmp")
    // Only set while the bytes are being written, so it can be closed on failure
    var fos: FileOutputStream? = null

    return try {
        // ── 1. Write JPEG bytes to .tmp ──────────────────────────────────────────
        CameraHelper.prepareFile(tmpFile.absolutePath)

        val stream = FileOutputStream(tmpFile)
        // fos holds the stream only while it is open, so the catch block closes a stream left open
        // by a failed write and never one that was already closed.
        fos = stream
        stream.write(data)
        stream.flush()
        stream.close()
        fos = null

        // ── 2. Write EXIF orientation tag ────────────────────────────────────────
        val screenOrientation: Int =
            RotationUtils.getRotation(cameraHelper.cameraFacing, originalRotation) + page
        // Page is added to the camera rotation before wrapping. For example, 270 plus 180 gives
        // 450, and 450 % 360 gives 90, which maps to tag value 6.
        val exifOrientation = screenOrientation % 360

        if (exifOrientation != 0) {
            val tmpPath = tmpFile.absolutePath
            // EXIF orientation values
            val exifTagValue = when (exifOrientation) {
                0    -> 1   // ORIENTATION_NORMAL
                180  -> 3   // ORIENTATION_ROTATE_180
                90   -> 6   // ORIENTATION_ROTATE_90
                270  -> 8   // ORIENTATION_ROTATE_270
                else -> 0
            }

            // The orientation tag is written only if the temp file exists; ExifInterface rewrites
            // the file in place with saveAttributes.
            if (File(tmpPath).exists()) {
                val exif = ExifInterface(tmpPath)
                exif.setAttribute("Orientation", exifTagValue.toString())
                exif.saveAttributes()
            }
        }

        // ── 3. Replace output file ────────────────────────────────────────────────
        if (outputFile.exists()) {
            outputFile.delete()
        }
        if (!tmpFile.renameTo(outputFile)) {
            tmpFile.delete()
            return null
        }

        // ── 4. Build the result from the in-memory bytes ─────────────────────────
        CameraHelper.buildResult(cameraHelper, data, originalRotation, page, camera, tempDir, thumbnailRect, camera1)

    } catch (t: Throwable) {
        ErrorLogger.logError("chsr", t)
        try {
            fos?.close()
        } catch (ignored: Throwable) {}
        tmpFile.delete()
        outputFile.delete()
        null
    }
}
