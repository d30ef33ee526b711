/*
 * Tests two View extensions. setDefaultThrottledClickListener drops a second click made right
 * after the first. wrapTextToWidth(0) on a padded text view that has had no layout leaves its text
 * unchanged.
 */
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
        // Both clicks come at once, within the interval, so only the first reaches the listener.
        view.performClick()

        assertEquals(1, clicks)
    }

    @Test
    fun wrapBeforeLayoutWithPaddingKeepsTheTextOnOneLine() {
        val view = androidx.appcompat.widget.AppCompatTextView(RuntimeEnvironment.getApplication())
        view.setPadding(16, 0, 16, 0)
        view.text = "Any Scanner app"

        view.wrapTextToWidth(0)

        assertEquals("Any Scanner app", view.text.toString())
    }
}
