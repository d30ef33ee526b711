/*
 * Runs one of three steps by kind: wiring the camera view to its helper with sizes taken from the
 * root layout, invoking a target function, or toggling an elapsed-time timer. Kind 0 reads every
 * size it computes from rootLayout's current width and height.
 */
package app.click

import android.os.SystemClock
import camera.PreviewSizeRunnable
import camera.CameraPreviewSize
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraActivity
import app.schedule.Scheduler
import tracking.ElapsedTimer

class CameraSetupRunnable(val target: Any?, val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val activity = target as CameraActivity
                val helper = activity.cameraHelper
                val cameraView = activity.cameraView
                val panelWidth = activity.rootLayout.width
                // The visible preview height leaves out a dimension resource. For example, a 1920
                // px tall root with a 240 px dimension gives 1680, and toInt drops any fraction.
                val panelHeight = (activity.rootLayout.height - activity.resources.getDimension(2131165322)).toInt()
                val screenWidth = activity.rootLayout.width
                val screenHeight = activity.rootLayout.height
                helper.cameraView = cameraView
                helper.previewDisplaySize = CameraPreviewSize(panelWidth, panelHeight)
                helper.layoutSize = CameraPreviewSize(screenWidth, screenHeight)
                cameraView.setUserSeePreviewSize(CameraPreviewSize(panelWidth, panelHeight))
                cameraView.setCameraViewListener(helper)
                cameraView.setGestureListener(helper)
                // Reuse a preview size stored earlier, if there is one
                val prefs = helper.context.getSharedPreferences("ca_d", 0)
                val cachedWidth = prefs.getInt("pi_cbpw", 0)
                val cachedHeight = prefs.getInt("pi_cbph", 0)
                // A stored size is applied only when both width and height are nonzero; 0 is also
                // what getInt returns when a key is absent.
                if (cachedWidth != 0 && cachedHeight != 0) {
                    cameraView.setCameraPreviewSize(CameraPreviewSize(cachedWidth, cachedHeight))
                }
                // The scheduled size task also receives the cached values and the preferences, and
                // its handle is kept on the helper as previewSizeTask.
                helper.previewSizeTask = Scheduler.schedule(30, PreviewSizeRunnable(helper, panelWidth, panelHeight, cameraView, cachedWidth, cachedHeight, prefs))
                return
            }
            1 -> {
                (target as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.A_2?)?.invoke()
                return
            }
            else -> {
                val handler = target as ElapsedTimer
                // The timer acts only while enabled: a check result of 1 starts it from the
                // current elapsed realtime, and any other result stops it.
                if (handler.enabled) {
                    val startTime = SystemClock.elapsedRealtime()
                    if (handler.check(startTime) == 1) {
                        handler.start(startTime)
                    } else {
                        handler.stop()
                    }
                }
                return
            }
        }
    }
}
