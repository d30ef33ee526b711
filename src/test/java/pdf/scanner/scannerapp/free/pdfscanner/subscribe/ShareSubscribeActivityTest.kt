package pdf.scanner.scannerapp.free.pdfscanner.subscribe

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import app.callbacks5.DefaultListener
import app.iap.BackgroundJob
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.subscribe.term.TermOfUseActivity
import r4.c_2

@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class ShareSubscribeActivityTest {

    @Before
    fun setUp() = BillingTestSupport.reset()

    private fun idle(times: Int = 40) = repeat(times) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }

    private fun open(): ShareSubscribeActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ShareSubscribeActivity.ShareSubscribeLauncher.launch(host)
        val started = shadowOf(host).nextStartedActivity
        assertEquals(ShareSubscribeActivity::class.java.name, started.component!!.className)
        return Robolectric.buildActivity(ShareSubscribeActivity::class.java, started).setup().get()
    }

    @Test
    fun paywallShowsFallbackPriceAndPurchaseEndsUnpaid() {
        val activity = open()
        idle()
        // No product details from the store: the catalog price of the yearly plan is shown.
        assertEquals("US$39.99/year", activity.findViewById<TextView>(R.id.rd).text.toString())
        activity.findViewById<android.view.View>(R.id.rn).performClick()
        idle()
        assertFalse(activity.isFinishing)
        assertFalse(IapRepo.getInstance(activity).isSubscribed(true))
    }

    @Test
    fun purchaseFlowOfStoreProductIsCancelledAndScreenStays() {
        c_2.PRODUCTS.add(BillingTestSupport.premiumProduct())
        // The store's details are loaded before the paywall opens.
        val repo = IapRepo.getInstance(RuntimeEnvironment.getApplication())
        BillingTestSupport.await(GlobalScope.launch(Dispatchers.IO) { BackgroundJob(repo).run() })
        val activity = open()
        idle()
        // The store offers the trial to this user, so the trial plan is sold.
        assertTrue(activity.isFreeTrialAvailable())
        assertEquals("3-day free trial, then US$39.99/year", activity.findViewById<TextView>(R.id.rd).text.toString())
        var cancelled = false
        IapRepo.getInstance(activity).addPurchaseListener(object : DefaultListener {
            override fun onOpen() { cancelled = true }
            override fun onClose() {}
            override fun onReset() {}
        })
        activity.findViewById<android.view.View>(R.id.rn).performClick()
        idle(80)
        assertTrue(cancelled)
        assertFalse(activity.isFinishing)
        assertEquals(-1, IapRepo.getInstance(activity).purchaseType)
    }

    @Test
    fun closeReturnsCancelled() {
        val activity = open()
        activity.findViewById<android.view.View>(R.id.rs).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun restoreFindsOwnedSubscriptionAndClosesPaywall() {
        val activity = open()
        idle()
        // Only test code may give the user a purchase.
        c_2.PRODUCTS.add(BillingTestSupport.premiumProduct())
        c_2.OWNED.add(BillingTestSupport.ownedPremium())
        activity.findViewById<android.view.View>(R.id.tv_restore).performClick()
        idle(80)
        assertTrue(IapRepo.getInstance(activity).isSubscribed(true))
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun termsLinkOpensTermsPageWhichLoadsAndCloses() {
        val activity = open()
        activity.findViewById<android.view.View>(R.id.tv_terms).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(TermOfUseActivity::class.java.name, started.component!!.className)
        val terms = Robolectric.buildActivity(TermOfUseActivity::class.java, started).setup().get()
        val web = terms.findViewById<android.webkit.WebView>(R.id.web)
        assertEquals(terms.url, shadowOf(web).lastLoadedUrl)
        terms.findViewById<android.view.View>(R.id.iv_back).performClick()
        assertTrue(terms.isFinishing)
    }
}
