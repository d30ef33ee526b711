package camera

import android.content.SharedPreferences
import androidx.appcompat.app.a.CameraView

/**
 * Posted by the camera screen's set-up: once the camera has chosen its preview size, the view takes
 * it and it is stored for the next start, when it differs from the stored one.
 */
class PreviewSizeRunnable(
    private val helper: CameraHelper,
    private val panelWidth: Int,
    private val panelHeight: Int,
    private val cameraView: CameraView,
    private val cachedWidth: Int,
    private val cachedHeight: Int,
    private val prefs: SharedPreferences
) : Runnable {
    override fun run() {
        val size = helper.previewSize ?: return
        if (size.width == cachedWidth && size.height == cachedHeight) return
        cameraView.setCameraPreviewSize(size)
        prefs.edit().putInt("pi_cbpw", size.width).putInt("pi_cbph", size.height).apply()
    }
}
