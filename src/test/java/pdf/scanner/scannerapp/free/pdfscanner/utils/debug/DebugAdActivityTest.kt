/*
 * Verifies that DebugAdActivity reads and writes the AdConfigProvider singleton. Its debug
 * checkbox mirrors and toggles the stored debug switch, and a banner config saved before launch
 * shows up in the banner title. Expectations are taken relative to the flag's current value, so
 * the first test holds whatever state the shared provider starts in.
 */
package pdf.scanner.scannerapp.free.pdfscanner.utils.debug

import android.widget.TextView
import androidx.appcompat.app.a.DebugAdActivity
import androidx.appcompat.widget.AppCompatCheckBox
import ads.AdConfigProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pdf.scanner.scannerapp.free.pdfscanner.R

@RunWith(RobolectricTestRunner::class)
class DebugAdActivityTest {

    @Test
    fun debugSwitchBoxSetsTheAdConfigFlag() {
        val activity = Robolectric.buildActivity(DebugAdActivity::class.java).setup().get()
        val box = activity.findViewById<AppCompatCheckBox>(R.id.debug_switch)
        val before = AdConfigProvider.getInstance(activity).isDebugSwitchOn()
        assertEquals(before, box.isChecked)

        // The click toggles the box and fires its listener, which must write the inverted value
        // back to the provider.
        box.performClick()

        assertEquals(!before, AdConfigProvider.getInstance(activity).isDebugSwitchOn())
    }

    @Test
    fun storedPgBannerShowsAsPg() {
        val app = RuntimeEnvironment.getApplication()
        // Configs are saved before the activity is built, because the title is read during setup;
        // the entry in the second of the four JSON arrays is what the banner title reflects.
        AdConfigProvider.getInstance(app).saveConfigs(app, "[]", "[\"pg-b\"]", "[]", "[]")

        val activity = Robolectric.buildActivity(DebugAdActivity::class.java).setup().get()

        assertEquals("PG", activity.findViewById<TextView>(R.id.banner_view_title).text.toString())
    }
}
