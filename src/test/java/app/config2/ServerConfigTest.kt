/*
 * Checks the paywall and splash-ad decisions for an unpaid and a paid user, setting the purchase
 * state directly on the shared IapRepo.
 */
package app.config2

import app.iap.IapRepo
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The start-up rules that rest on the purchase state: the paywall and the splash ad. */
@RunWith(RobolectricTestRunner::class)
class ServerConfigTest {

    @Test
    fun unpaidUserGetsPaywallAndSplashAd() {
        val app = RuntimeEnvironment.getApplication()
        val config = ServerConfig.getInstance()
        assertTrue(config.shouldShowSubscribe(app))
        // isSubscribed receives the paywall decision as its argument and must still report false
        // for an unpaid user.
        assertFalse(IapRepo.getInstance(app).isSubscribed(config.shouldShowSubscribe(app)))
        assertTrue(config.isSplashAdAllowed(app))
    }

    @Test
    fun paidUserSkipsPaywallAndSplashAd() {
        val app = RuntimeEnvironment.getApplication()
        IapRepo.getInstance(app).purchaseType = 1
        val config = ServerConfig.getInstance()
        assertFalse(config.shouldShowSubscribe(app))
        assertFalse(config.isSplashAdAllowed(app))
        // Set back to -1 so the shared IapRepo does not carry the paid state into later tests.
        IapRepo.getInstance(app).purchaseType = -1
    }
}
