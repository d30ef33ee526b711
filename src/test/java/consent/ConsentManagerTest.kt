/*
 * With no consent service reachable, requestConsent on the ConsentManager singleton reports only
 * onFailed to its listener, keeps no consent form and leaves the consent status at 0. The main
 * looper is idled first, so the callbacks queued on it run before the checks.
 */
package consent

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConsentManagerTest {

    @Test
    fun unreachableConsentServiceEndsTheRequestWithoutForm() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val events = ArrayList<String>()
        ConsentManager.getInstance().requestConsent(activity, object : ConsentListener {
            override fun onFormLoaded() { events.add("loaded") }
            override fun onFormShown() { events.add("shown") }
            override fun onFailed(message: String) { events.add("failed") }
            override fun onFormDismissed(errorCode: Int) { events.add("dismissed") }
        })
        shadowOf(Looper.getMainLooper()).idle()
        // onFailed is the only callback: no form was loaded, shown or dismissed.
        assertEquals(listOf("failed"), events)
        assertNull(ConsentManager.getInstance().consentForm)
        // Personalised ads stay off: no consent was obtained.
        assertTrue(ConsentManager.getInstance().consentInformation!!.consentStatus == 0)
    }
}
