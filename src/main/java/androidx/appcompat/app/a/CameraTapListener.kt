/*
 * Turns gestures on the camera preview into camera commands. A double tap sends a fixed zoom value
 * to cameraView's controlListener. A single tap inside the visible preview becomes a focus request
 * and shows the focus indicator there. The tap point is first clamped so the indicator square fits
 * inside the visible area, then turned into fractions of the view's size.
 */
package androidx.appcompat.app.a

import android.graphics.Rect
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import app.debug.settings.CameraPreviewSurfaceView
import camera.CameraFocusCallback

class CameraTapListener(
    val cameraView: CameraView,
    val focusAreaListener: CameraPreviewSurfaceView,
    val focusSize: Int,
) : GestureDetector.SimpleOnGestureListener() {
    override fun onDoubleTap(e: MotionEvent): Boolean {
        val listener = cameraView.controlListener
        listener?.zoom(-10000.0f)
        return super.onDoubleTap(e)
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        val wordSize = CameraView.defaultFocusSize

        val x = e.x.toInt()
        val y = e.y.toInt()

        val v: View = focusAreaListener
        // The visible region is the view's bounds, cut to non-negative coordinates and to the
        // preview size. Taps outside it do nothing.
        val focusArea = Rect(
            Math.max(v.getLeft(), 0),
            Math.max(v.getTop(), 0),
            Math.min(v.getRight(), cameraView.previewSize.width),
            Math.min(v.getBottom(), cameraView.previewSize.height),
        )
        var nx = x
        var ny = y

        if (focusArea.contains(x, y)) {
            val size = focusSize
            // This is integer half size. An odd focusSize such as 201 gives 100, so the indicator
            // laid out below is 200 wide.
            val size2 = size / 2
            // Keep the focus indicator fully inside the visible preview area
            if (focusArea.width() >= size) {
                // Example: with an area of 0..1080 and size 200, a tap at x=50 moves to 100 and a
                // tap at x=1050 moves to 980.
                val cx = focusArea.left + size2
                if (x < cx) {
                    nx = cx
                } else {
                    val rx = focusArea.right - size2
                    if (x > rx) {
                        nx = rx
                    }
                }
            }
            if (focusArea.height() >= size) {
                val cy = focusArea.top + size2
                if (y < cy) {
                    ny = cy
                } else {
                    val by = focusArea.bottom - size2
                    if (y > by) {
                        ny = by
                    }
                }
            }

            // This is the fraction of the view's width. For example, nx=540 in a view spanning
            // 0..1080 gives 0.5.
            val dx = ((nx - v.left) * 1.0f) / (v.right - v.left)
            val dy = ((ny - v.top) * 1.0f) / (v.bottom - v.top)

            val listener = cameraView.controlListener
            listener?.focus(dx, dy, CameraFocusCallback(cameraView))

            val fv = cameraView.focusView
            fv.layout(nx - size2, ny - size2, nx + size2, ny + size2)
            fv.visibility = View.VISIBLE
            fv.setSelected(false)
            // Drops every pending callback and message on focusHandler, so nothing queued by an
            // earlier tap runs after this one.
            cameraView.focusHandler.removeCallbacksAndMessages(null)
        }

        return super.onSingleTapUp(e)
    }
}
