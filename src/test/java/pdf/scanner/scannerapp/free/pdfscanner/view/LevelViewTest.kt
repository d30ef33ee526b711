package pdf.scanner.scannerapp.free.pdfscanner.view

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LevelViewTest {

    @Test
    fun bubbleFollowsTheTiltAndStaysInsideTheDial() {
        val level = LevelView(RuntimeEnvironment.getApplication(), null)
        val spec = View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY)
        level.measure(spec, spec)
        // radius 80, bubble radius 10: the bubble's top-left sits at 70,70 when level
        level.onTilt(0f, 0f)
        assertEquals(70f, level.bubblePosition.x, 0.01f)
        assertEquals(70f, level.bubblePosition.y, 0.01f)

        level.onTilt((Math.PI / 6).toFloat(), 0f)
        assertEquals(70f + 35f, level.bubblePosition.x, 0.01f)

        // a steep tilt both ways is held on the rim, 70 px from the centre
        level.onTilt(1.5f, 1.5f)
        val dx = level.bubblePosition.x - 70f
        val dy = level.bubblePosition.y - 70f
        assertEquals(70f, Math.hypot(dx.toDouble(), dy.toDouble()).toFloat(), 0.01f)
    }
}
