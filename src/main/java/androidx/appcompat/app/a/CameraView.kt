package androidx.appcompat.app.a

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import app.debug.settings.CameraPreviewSurfaceView
import camera.CameraFocusCallback
import camera.CameraPreviewSize

/**
 * The camera preview: a surface sized to the camera's preview ratio, a focus square shown where
 * the user taps, and the tap/double-tap gestures handed to the camera through [controlListener].
 */
class CameraView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /** Told when the preview surface is created, changed or destroyed. */
    interface StateListener {
        fun onSurfaceCreated()
        fun onSurfaceChanged()
        fun onSurfaceDestroyed()
    }

    /** Receives the gestures: focus at a fraction of the view, and zoom. */
    interface ControlListener {
        fun focus(x: Float, y: Float, callback: CameraFocusCallback)
        fun zoom(delta: Float)
    }

    companion object {
        const val defaultFocusSize = 180
    }

    var stateListener: StateListener? = null
    var controlListener: ControlListener? = null
    val focusHandler = Handler(Looper.getMainLooper())
    val surfaceView = CameraPreviewSurfaceView(context, null, 0)
    val focusView = View(context)

    /** The part of the preview the user sees (the panel above the bottom bar). */
    var previewSize = CameraPreviewSize(0, 0)
        private set

    private val gestureDetector: GestureDetector

    init {
        addView(surfaceView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        focusView.background = GradientDrawable().apply {
            setStroke((2 * resources.displayMetrics.density).toInt(), Color.WHITE)
        }
        focusView.visibility = View.INVISIBLE
        addView(focusView, LayoutParams(defaultFocusSize, defaultFocusSize))
        surfaceView.holder.addCallback(CameraSurfaceCallback(this))
        gestureDetector = GestureDetector(context, CameraTapListener(this, surfaceView, defaultFocusSize))
    }

    fun setUserSeePreviewSize(size: CameraPreviewSize) {
        previewSize = size
    }

    fun setCameraViewListener(listener: StateListener) {
        stateListener = listener
    }

    fun setGestureListener(listener: ControlListener) {
        controlListener = listener
    }

    /** Sizes the surface to the camera's preview size. */
    fun setCameraPreviewSize(size: CameraPreviewSize) {
        surfaceView.setCameraPreviewSize(size)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // The focus square keeps the place CameraTapListener gave it.
        val l = focusView.left
        val t = focusView.top
        super.onLayout(changed, left, top, right, bottom)
        if (focusView.visibility == View.VISIBLE) {
            focusView.layout(l, t, l + defaultFocusSize, t + defaultFocusSize)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(event)
        return true
    }
}
