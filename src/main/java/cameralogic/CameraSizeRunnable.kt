package cameralogic

import camera.CameraPreviewSize
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraActivity

/**
 * Kind 0: once the camera screen is laid out, hands the preview view and the visible panel size
 * (the root minus the bottom bar) to the camera helper, wires the view's listeners to it and
 * applies a preview size stored by an earlier session.
 */
class CameraSizeRunnable(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        if (kind != 0) return
        val activity = target as CameraActivity
        val helper = activity.cameraHelper
        val cameraView = activity.cameraView
        val panelWidth = activity.rootLayout.width
        val panelHeight = (activity.rootLayout.height - activity.resources.getDimension(R.dimen.camera_bottom_bar_height)).toInt()
        helper.cameraView = cameraView
        helper.previewDisplaySize = CameraPreviewSize(panelWidth, panelHeight)
        helper.layoutSize = CameraPreviewSize(activity.rootLayout.width, activity.rootLayout.height)
        cameraView.setUserSeePreviewSize(CameraPreviewSize(panelWidth, panelHeight))
        cameraView.setCameraViewListener(helper)
        cameraView.setGestureListener(helper)
        val prefs = helper.context.getSharedPreferences("ca_d", 0)
        val cachedWidth = prefs.getInt("pi_cbpw", 0)
        val cachedHeight = prefs.getInt("pi_cbph", 0)
        if (cachedWidth != 0 && cachedHeight != 0) {
            cameraView.setCameraPreviewSize(CameraPreviewSize(cachedWidth, cachedHeight))
        }
    }
}
