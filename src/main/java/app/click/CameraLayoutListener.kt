/*
 * On every layout change of the observed view, passes the camera helper's current preview size to
 * the panel view, and does nothing while no preview size is known.
 */
package app.click

import android.util.Size
import android.view.View
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraActivity

class CameraLayoutListener(val activity: CameraActivity) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        val helper = activity.cameraHelper
        val preview = helper.previewSize
        // A new Size is built from the preview's width and height, so the panel receives its own
        // android.util.Size object.
        val previewSize = if (preview != null) Size(preview.width, preview.height) else null
        if (previewSize != null) {
            val panelView = activity.panelView
            panelView.setCameraViewSize(previewSize)
        }
    }
}
