/*
 * Drags the top-left handle of a crop view, then checks both the percent list its change listener
 * receives and the view's own corner points. The view, its layout and the bitmap all measure 200
 * by 100, so percent and pixel positions convert directly.
 */
package androidx.appcompat.widget.a

import android.graphics.Bitmap
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CropImageViewTest {

    /**
     * Each event is recycled after dispatch, because MotionEvent.obtain takes it from a shared
     * pool.
     */
    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        val e = MotionEvent.obtain(now, now, action, x, y, 0)
        view.dispatchTouchEvent(e)
        e.recycle()
    }

    @Test
    fun draggingTheTopLeftHandleReportsTheNewCorners() {
        val view = CropImageView(RuntimeEnvironment.getApplication())
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888))
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 200, 100)
        // Corners are x, y pairs in the order top-left, top-right, bottom-left, bottom-right; 0.1,
        // 0.1 is the pixel (20, 10), where the drag starts.
        view.setCropPointsOnPercent(listOf(0.1f, 0.1f, 0.9f, 0.1f, 0.1f, 0.9f, 0.9f, 0.9f))
        var reported: List<Float>? = null
        view.setOnCropPointChangeListener(object : CropImageView.OnCropPointChangeListener {
            override fun onCropPointChanged(percentPoints: List<Float>) {
                reported = percentPoints
            }
        })

        touch(view, MotionEvent.ACTION_DOWN, 20f, 10f)
        touch(view, MotionEvent.ACTION_MOVE, 50f, 30f)
        touch(view, MotionEvent.ACTION_UP, 50f, 30f)

        val points = reported
        assertNotNull(points)
        // Only the first pair changes: (50, 30) in a 200 by 100 view is (0.25, 0.3).
        assertEquals(listOf(0.25f, 0.3f, 0.9f, 0.1f, 0.1f, 0.9f, 0.9f, 0.9f), points)
        // the view keeps its corners clockwise from top-left
        assertEquals(50, view.z[0].x)
        // Because z runs clockwise, z[3] is the bottom-left corner at 0.9 * 100 = 90 px, whereas
        // the listener's list puts bottom-left third.
        assertEquals(90, view.z[3].y)
    }
}
