/*
 * Checks AdSettingsFragment in a plain FragmentActivity. Its all_ads_enable box must write through
 * to AdConfigProvider and to the "dpb_id" preference, and a config saved with ["pg-b"] as its
 * second list must show "PG" in nativeSummary.
 */
package pdf.scanner.scannerapp.free.pdfscanner.utils.debug

import android.os.Looper
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.FragmentActivity
import ads.AdConfigProvider
import app.debug.settings.AdSettingsFragment
import app.language.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pdf.scanner.scannerapp.free.pdfscanner.R

@RunWith(RobolectricTestRunner::class)
class AdSettingsFragmentTest {

    @Test
    fun allAdsBoxSetsTheAdConfigFlag() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = AdSettingsFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        val box = fragment.findView<AppCompatCheckBox>(R.id.all_ads_enable)
        // The starting state is read rather than assumed, so the test holds whether the box starts
        // checked or not.
        val before = box.isChecked

        box.performClick()

        assertEquals(!before, AdConfigProvider.getInstance(activity).isAllAdsEnabled())
        // The old state is the default, so a missing "dpb_id" key fails the check.
        assertEquals(!before, AppPreferences.getInstance(activity).prefs.getBoolean("dpb_id", before))
    }

    @Test
    fun storedPgBannerShowsAsPg() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Saved before the fragment is created, so it reads this config. Of the four JSON arrays,
        // only the second has an entry.
        AdConfigProvider.getInstance(activity).saveConfigs(activity, "[]", "[\"pg-b\"]", "[]", "[]")
        val fragment = AdSettingsFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        // The stored "pg-b" must appear as "PG".
        assertEquals("PG", fragment.nativeSummary!!.text.toString())
    }
}
