package app.iap

import android.app.Application
import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import r4.c_2

@OptIn(DelicateCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IapRepoBillingTest {

    private val context: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = BillingTestSupport.reset()

    private fun refresh(repo: IapRepo) =
        BillingTestSupport.await(GlobalScope.launch(Dispatchers.IO) { BackgroundJob(repo).run() })

    @Test
    fun storeWithoutPurchasesLeavesUserUnpaid() {
        c_2.PRODUCTS.add(BillingTestSupport.premiumProduct())
        val repo = IapRepo.getInstance(context)
        refresh(repo)
        assertTrue(repo.initialSync && repo.isReady)
        // -1 is the purchase type reported when the store returns nothing owned.
        assertEquals(-1, repo.purchaseType)
        assertFalse(repo.isSubscribed(true))
        assertFalse(repo.isPaidPurchase())
        // Prices now come from the store's product details.
        assertEquals("US$29.99", repo.getFormattedPrice("yearlybasic", 1, false))
        assertTrue(repo.hasPurchasedOffer("anyscanner_premium", "yearlyfreetrial3d"))
    }

    @Test
    fun ownedSubscriptionIsRestoredAndStored() {
        c_2.PRODUCTS.add(BillingTestSupport.premiumProduct())
        c_2.OWNED.add(BillingTestSupport.ownedPremium())
        refresh(IapRepo.getInstance(context))
        assertTrue(IapRepo.getInstance(context).isSubscribed(true))
        // A new repo reads the stored type back.
        IapRepo.instance = null
        assertEquals(1, IapRepo.getInstance(context).purchaseType)
    }

    @Test
    fun withoutProductDetailsCatalogPricesAreUsed() {
        val repo = IapRepo.getInstance(context)
        refresh(repo)
        assertEquals("US$39.99", repo.getFormattedPrice("yearlyfreetrial3d", 1, false))
        assertEquals("US$0.99", repo.getFormattedPrice2("removeadsbasic", 2, false))
    }

    @Test
    fun debugOverrideOnlyCountsWhileDebugSwitchIsOn() {
        val repo = IapRepo.getInstance(context)
        // setDefaultPurchaseType on its own does not make the user subscribed; it counts only once
        // cachedIsPbIod is set.
        repo.setDefaultPurchaseType(1)
        assertFalse(repo.isSubscribed(true))
        repo.cachedIsPbIod = true
        assertTrue(repo.isSubscribed(true))
    }
}
