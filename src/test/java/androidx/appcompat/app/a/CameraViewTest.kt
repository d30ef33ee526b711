/*
 * Lays out a 1000 by 1000 camera view with an equal preview size and sends a single tap. It then
 * checks what the view hands its ControlListener: the tap position as fractions of the preview,
 * and a callback whose target is the view. It also checks that the focus square is shown.
 */
package androidx.appcompat.app.a

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import camera.CameraFocusCallback
import camera.CameraPreviewSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class CameraViewTest {

    @Test
    fun tapInsideThePreviewAsksForFocusThereAndShowsTheFocusSquare() {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val view = CameraView(activity, null)
        activity.setContentView(view)
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1000, 1000)
        // With view and preview both 1000 px, the tap at (250, 500) becomes (0.25, 0.5) in the
        // asserts below.
        view.setUserSeePreviewSize(CameraPreviewSize(1000, 1000))
        var focus: Triple<Float, Float, Any>? = null
        view.setGestureListener(object : CameraView.ControlListener {
            override fun focus(x: Float, y: Float, callback: CameraFocusCallback) {
                focus = Triple(x, y, callback.target)
            }
            override fun zoom(delta: Float) {}
        })

        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250f, 500f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 250f, 500f, 0))
        // Advancing the looper clock by 400 ms runs any delayed messages the touch handling
        // posted, so focus is set before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400))

        // focus!! throws if the listener was never called, before any of the asserts run.
        val f = focus!!
        assertEquals(0.25f, f.first, 0.001f)
        assertEquals(0.5f, f.second, 0.001f)
        assertSame(view, f.third)
        assertEquals(View.VISIBLE, view.focusView.visibility)
    }
}
