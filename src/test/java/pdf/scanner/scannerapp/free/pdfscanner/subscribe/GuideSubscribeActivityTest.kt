/*
 * Runs the onboarding paywall GuideSubscribeActivity against freshly reset billing test state. The
 * test checks the price text, checks that clicking rn leaves the user unsubscribed with the screen
 * still open, and checks that clicking rs starts MainActivity and finishes the paywall.
 */
package pdf.scanner.scannerapp.free.pdfscanner.subscribe

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.iap.BillingTestSupport
import app.iap.IapRepo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import pdf.scanner.scannerapp.free.pdfscanner.R

@RunWith(RobolectricTestRunner::class)
class GuideSubscribeActivityTest {

    @Before
    fun setUp() = BillingTestSupport.reset()

    @Test
    fun onboardingPaywallPurchaseEndsUnpaidAndCloseGoesToMain() {
        val intent = Intent(RuntimeEnvironment.getApplication(), GuideSubscribeActivity::class.java)
            .putExtra("rb_isfi", false)
        val activity = Robolectric.buildActivity(GuideSubscribeActivity::class.java, intent).setup().get()
        // The exact formatted string is compared, so any change to price formatting fails here.
        assertEquals("US$39.99/year", activity.findViewById<TextView>(R.id.rd).text.toString())
        activity.findViewById<View>(R.id.rn).performClick()
        // Billing answers asynchronously. Forty rounds of draining the main looper with 5 ms
        // sleeps give it time, and the screen must still be open afterwards.
        repeat(40) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }
        assertFalse(activity.isFinishing)
        assertFalse(IapRepo.getInstance(activity).isSubscribed(true))
        activity.findViewById<View>(R.id.rs).performClick()
        val main = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // MainActivity must receive 3 under "ri_st"; the -1 default makes a missing extra fail.
        assertEquals(3, main.getIntExtra("ri_st", -1))
        assertTrue(activity.isFinishing)
    }
}
