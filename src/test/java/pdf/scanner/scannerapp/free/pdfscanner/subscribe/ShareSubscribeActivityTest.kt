/*
 * Tests the feature paywall ShareSubscribeActivity, always built through open() from the intent a
 * bare host launches for a result. Billing is reset before each test, clicks then drive purchase,
 * restore and the terms link, and idle polls the main looper while billing answers. Restore is
 * tried twice: once with nothing owned, then after an owned premium purchase is added to
 * c_2.OWNED.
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
import pdf.scanner.scannerapp.free.pdfscanner.subscribe.term.TermOfUseActivity
import r4.c_2

@RunWith(RobolectricTestRunner::class)
class ShareSubscribeActivityTest {

    @Before
    fun setUp() = BillingTestSupport.reset()

    /**
     * Drains the main looper up to rounds times with 10 ms sleeps. It checks until before each
     * round and returns as soon as that holds. With the default until, it always runs every round.
     */
    private fun idle(rounds: Int = 40, until: () -> Boolean = { false }) {
        repeat(rounds) { if (until()) return; shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
    }

    /** Opens the paywall the way the save-local file-size sheet does (request code 5836). */
    private fun open(): ShareSubscribeActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ShareSubscribeActivity.ShareSubscribeLauncher.launch(host, 5836)
        val started = shadowOf(host).nextStartedActivityForResult
        // The request code must reach the started intent unchanged.
        assertEquals(5836, started.requestCode)
        return Robolectric.buildActivity(ShareSubscribeActivity::class.java, started.intent).setup().get()
    }

    @Test
    fun featurePaywallPurchaseEndsUnpaidAndCloseCancels() {
        val activity = open()
        // Opened this way, the paywall reports "filesize" as its source tag.
        assertEquals("filesize", activity.getSourceTag())
        assertEquals("US$39.99/year", activity.findViewById<TextView>(R.id.rd).text.toString())
        activity.findViewById<View>(R.id.rn).performClick()
        idle()
        assertFalse(activity.isFinishing)
        assertFalse(IapRepo.getInstance(activity).isSubscribed(true))
        activity.findViewById<View>(R.id.rs).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun restoreStaysUnpaidWithoutPurchasesAndRestoresAnOwnedOne() {
        val activity = open()
        val repo = IapRepo.getInstance(activity)
        activity.findViewById<View>(R.id.tv_restore).performClick()
        // First waits up to 100 rounds for the repo to be ready, then 40 more so the restore's
        // answer is handled before checking.
        idle(100) { repo.isReady }
        idle()
        assertFalse(repo.isSubscribed(true))
        assertFalse(activity.isFinishing)

        // Adds an owned premium purchase so the second restore finds one.
        c_2.OWNED.add(BillingTestSupport.ownedPremium())
        activity.findViewById<View>(R.id.tv_restore).performClick()
        // A successful restore finishes the screen; up to 300 rounds are allowed for it.
        idle(300) { activity.isFinishing }
        assertTrue(repo.isSubscribed(true))
        assertTrue(activity.isFinishing)
        // Restore ends with RESULT_OK, unlike the canceled close in the purchase test.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun termsLinkOpensTermOfUsePage() {
        val activity = open()
        activity.findViewById<View>(R.id.tv_terms).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(TermOfUseActivity::class.java.name, next.component!!.className)
        val terms = Robolectric.buildActivity(TermOfUseActivity::class.java, next).setup().get()
        // The terms page must load its own url into its WebView.
        assertEquals(terms.url, shadowOf(terms.webView).lastLoadedUrl)
        terms.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(terms.isFinishing)
    }
}
