/*
 * Checks the remove-ads paywall RemoveAdActivity, launched through RemoveAdLauncher from a bare
 * host. It must show "US$0.99" in sa and have fromHome false. Clicking rn must leave neither a
 * paid purchase nor a subscription, and clicking rs must finish with RESULT_CANCELED.
 */
package pdf.scanner.scannerapp.free.pdfscanner.subscribe

import android.app.Activity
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
import org.robolectric.Shadows.shadowOf
import pdf.scanner.scannerapp.free.pdfscanner.R

@RunWith(RobolectricTestRunner::class)
class RemoveAdActivityTest {

    @Before
    fun setUp() = BillingTestSupport.reset()

    @Test
    fun removeAdPurchaseEndsUnpaidAndCloseCancels() {
        // A bare Activity host lets the launcher's intent be captured and used to build the
        // paywall.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        RemoveAdActivity.RemoveAdLauncher.launch(host)
        val intent = shadowOf(host).nextStartedActivity
        val activity = Robolectric.buildActivity(RemoveAdActivity::class.java, intent).setup().get()
        // Launched through RemoveAdLauncher, fromHome is false.
        assertFalse(activity.fromHome)
        assertEquals("US$0.99", activity.findViewById<TextView>(R.id.sa).text.toString())
        activity.findViewById<View>(R.id.rn).performClick()
        // Forty rounds of looper draining with 10 ms sleeps let the billing answer arrive before
        // the checks.
        repeat(40) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertFalse(activity.isFinishing)
        val repo = IapRepo.getInstance(activity)
        // Neither a paid purchase nor a subscription may be recorded.
        assertFalse(repo.isPaidPurchase || repo.isSubscribed(true))
        activity.findViewById<View>(R.id.rs).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}
