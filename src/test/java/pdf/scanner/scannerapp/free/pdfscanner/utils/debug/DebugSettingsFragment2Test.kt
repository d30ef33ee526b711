/*
 * Hosts DebugSettingsFragment2 in a bare FragmentActivity and checks that its fast-style switch
 * updates both the AdConfigProvider flag and the stored preference dpb_ihfastil.
 */
package pdf.scanner.scannerapp.free.pdfscanner.utils.debug

import android.os.Looper
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import ads.AdConfigProvider
import app.language.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pdf.scanner.scannerapp.free.pdfscanner.R

@RunWith(RobolectricTestRunner::class)
class DebugSettingsFragment2Test {

    @Test
    fun fastStyleSwitchSetsTheAdConfigFlag() {
        AppPreferences.instance = null
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = DebugSettingsFragment2()
        // commitNow attaches the fragment synchronously and idling runs any posted work, so its
        // views exist before findView is called.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        val switch = fragment.findView<SwitchCompat>(R.id.debug_switch_fastStyle)
        // The starting state is captured rather than assumed, so the test works whatever value the
        // preference already holds.
        val before = switch.isChecked

        switch.performClick()

        assertEquals(!before, AdConfigProvider.getInstance(activity).fastStyleEnabled)
        // Using the old state as the default makes this fail if the key was never written.
        assertEquals(!before, AppPreferences.getInstance(activity).prefs.getBoolean("dpb_ihfastil", before))
    }
}
