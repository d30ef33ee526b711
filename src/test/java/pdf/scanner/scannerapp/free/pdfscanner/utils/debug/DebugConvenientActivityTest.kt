/*
 * Checks that the switch_high_risk_mode switch on DebugConvenientActivity writes its flag through
 * DebugPrefs into the shared preference store under dpb_ihrstil.
 */
package pdf.scanner.scannerapp.free.pdfscanner.utils.debug

import androidx.appcompat.widget.SwitchCompat
import org.robolectric.RuntimeEnvironment
import app.language.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import pdf.scanner.scannerapp.free.pdfscanner.R

@RunWith(RobolectricTestRunner::class)
class DebugConvenientActivityTest {

    @Before
    fun setUp() {
        AppPreferences.instance = null
        // Both singletons are rebuilt before each test so the switch starts from its default
        // rather than from a value another test stored.
        DebugPrefs.instance = DebugPrefs(RuntimeEnvironment.getApplication())
    }

    @Test
    fun hrStyleSwitchStoresTheFlagTheRatePromptReads() {
        val activity = Robolectric.buildActivity(DebugConvenientActivity::class.java).setup().get()
        val switch = activity.findViewById<SwitchCompat>(R.id.switch_high_risk_mode)!!
        // The flag defaults to on.
        assertEquals(true, switch.isChecked)

        // One click turns the switch from its default on to off.
        switch.performClick()

        assertEquals(false, DebugPrefs.getInstance(activity).isIhrstilEnabled())
        // Reading with a default of true means this passes only if false was really written under
        // the key.
        assertEquals(false, AppPreferences.getInstance(activity).prefs.getBoolean("dpb_ihrstil", true))
    }
}
