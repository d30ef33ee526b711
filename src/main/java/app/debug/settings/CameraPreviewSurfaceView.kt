/*
 * Sizes a SurfaceView so it keeps the proportions of a camera preview within the space its parent
 * offers. Callers pass a size to setCameraPreviewSize, which fixes the surface buffer size, stores
 * the size and requests layout. onMeasure then reads the stored size, flips its ratio when the
 * display is turned sideways, and shrinks one side so the measured box matches that ratio.
 */
package app.debug.settings

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Surface
import android.view.SurfaceView
import app.log.ErrorLogger
import camera.CameraPreviewSize

class CameraPreviewSurfaceView(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int
) : SurfaceView(context, attrs, defStyle) {

    /**
     * Null until setCameraPreviewSize runs; while it is null, onMeasure keeps the size SurfaceView
     * chose.
     */
    @JvmField
    var cameraPreviewSize: CameraPreviewSize? = null

    fun setCameraPreviewSize(useSize: CameraPreviewSize) {
        holder.setFixedSize(useSize.width, useSize.height)
        cameraPreviewSize = useSize
        // The stored size takes effect in the measure pass this schedules.
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        cameraPreviewSize?.let {
            val fitWidth = MeasureSpec.getSize(widthMeasureSpec) // view width
            val fitHeight = MeasureSpec.getSize(heightMeasureSpec) // view height
            val viewRatio: Float = fitWidth * 1.0f / fitHeight.toFloat()
            var previewSizeRatio = 1.0f / it.aspectRatio()
            try {
                if (getContext() is Activity) {
                    val rotation = (getContext() as Activity).windowManager.defaultDisplay.rotation
                    if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                        previewSizeRatio = 1.0f / previewSizeRatio
                    }
                }
            } catch (e: Exception) {
                // If the display lookup throws, the unflipped ratio is still used below.
                ErrorLogger.logError("csvpm", e)
            }
            // previewSizeRatio is the width over height of the result. For example, a 1080x1920
            // view gives viewRatio 0.5625; with previewSizeRatio 0.75 the else branch keeps width
            // 1080 and sets height to 1080 / 0.75 = 1440.
            val finalPreviewSize = if (viewRatio > previewSizeRatio) { //need fit height
                CameraPreviewSize(
                    (fitHeight.toFloat() * previewSizeRatio).toInt(),
                    fitHeight
                )
            } else {
                CameraPreviewSize(
                    fitWidth,
                    (fitWidth.toFloat() / previewSizeRatio).toInt()
                )
            }
            setMeasuredDimension(finalPreviewSize.width, finalPreviewSize.height)
        }
    }
}
