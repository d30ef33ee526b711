/*
 * Relays SurfaceHolder lifecycle events to cameraView's stateListener when one is set. Creation is
 * passed on only if the holder already has a surface. Change and destruction are passed on without
 * that check.
 */
package androidx.appcompat.app.a

import android.view.SurfaceHolder

class CameraSurfaceCallback(
    val cameraView: CameraView,
) : SurfaceHolder.Callback {
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        val l = cameraView.stateListener
        l?.onSurfaceChanged()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        if (holder.surface != null) {
            val l = cameraView.stateListener
            l?.onSurfaceCreated()
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        val l = cameraView.stateListener
        l?.onSurfaceDestroyed()
    }
}
