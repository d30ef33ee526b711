package app.util4

import android.view.View
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThrottledClickTest {

    @Test
    fun secondClickWithinIntervalIsDropped() {
        val view = View(RuntimeEnvironment.getApplication())
        var clicks = 0
        view.setDefaultThrottledClickListener { clicks++ }

        view.performClick()
        view.performClick()

        assertEquals(1, clicks)
    }
}
