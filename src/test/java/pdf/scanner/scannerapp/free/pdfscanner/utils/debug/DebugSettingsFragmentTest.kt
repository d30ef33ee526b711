/*
 * Hosts DebugSettingsFragment in a bare FragmentActivity and checks that the
 * sb_is_new_filter_to_debug switch shows and toggles DebugPrefs.isNftd, which is persisted under
 * dpb_isnftd. The fragment is committed synchronously and the main looper drained before its view
 * is looked up.
 */
package pdf.scanner.scannerapp.free.pdfscanner.utils.debug

import android.os.Looper
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import app.language.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pdf.scanner.scannerapp.free.pdfscanner.R

@RunWith(RobolectricTestRunner::class)
class DebugSettingsFragmentTest {

    @Test
    fun newFilterSwitchChangesTheFlagDebugPrefsReads() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = DebugSettingsFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        val switch = fragment.findView<SwitchCompat>(R.id.sb_is_new_filter_to_debug)
        // The first assertion ties the initial switch state to the stored flag, so the switch must
        // be bound from prefs when the view is created.
        val before = DebugPrefs.getInstance(activity).isNftd
        assertEquals(before, switch.isChecked)

        switch.performClick()

        assertEquals(!before, DebugPrefs.getInstance(activity).isNftd)
        // With the previous value as the default, a key that was never written would read as
        // before and fail the check.
        assertEquals(!before, AppPreferences.getInstance(activity).prefs.getBoolean("dpb_isnftd", before))
    }
}
