/*
 * Tests NetworkGate's checks on transport names and sync types. An unvalidated network, or a
 * transport other than WIFI or CELLULAR, is refused even under type 3. CELLULAR passes only under
 * a type that also allows mobile data.
 */
package app.sync.network

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The "Wi-Fi only" backup setting: sync type 1 allows Wi-Fi, 2 and 3 also allow mobile data. */
class NetworkGateTest {
    @Test
    fun wifiOnlyRefusesMobileData() {
        assertTrue(NetworkGate.isTypeAllowed("WIFI", 1, preferred = true))
        assertFalse(NetworkGate.isTypeAllowed("CELLULAR", 1, preferred = true))
        assertTrue(NetworkGate.isTypeAllowed("CELLULAR", 3, preferred = true))
    }

    @Test
    fun unvalidatedOrUnknownNetworksNeverPass() {
        assertFalse(NetworkGate.isTypeAllowed("WIFI", 3, preferred = false))
        assertFalse(NetworkGate.isTypeAllowed("VPN", 3, preferred = true))
        assertFalse(NetworkGate.isPreferredTransport("WIFI", hasInternet = true, validated = false))
    }
}
