/*
 * Checks that tapping tv_welcome_start on WelcomeActivity starts GuideActivity and finishes the
 * welcome screen.
 */
package pdf.scanner.scannerapp.free.pdfscanner.guide

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pdf.scanner.scannerapp.free.pdfscanner.R

@RunWith(RobolectricTestRunner::class)
class WelcomeActivityTest {

    @Test
    fun startGoesOnToGuide() {
        val activity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()

        activity.findViewById<android.view.View>(R.id.tv_welcome_start).performClick()

        assertEquals(GuideActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Finishing keeps the welcome screen from staying behind the guide in the back stack.
        assertTrue(activity.isFinishing)
    }
}
