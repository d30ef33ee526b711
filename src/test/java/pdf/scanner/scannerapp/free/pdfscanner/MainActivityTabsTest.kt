/*
 * Checks MainActivity's home behaviour: switching to the tools tab and back, the one-time exit
 * feedback prompt, and the camera button ending the intro tip. Each test builds the activity with
 * Robolectric and idles the main looper after clicks, so that fragment transactions and posted
 * work complete before the assertions.
 */
package pdf.scanner.scannerapp.free.pdfscanner

import android.os.Looper
import android.widget.TextView
import app.data.AppSettings
import app.language.AppPreferences
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ui.home.HomeToolsFragment

@RunWith(RobolectricTestRunner::class)
class MainActivityTabsTest {

    @Test
    fun toolsTabShowsToolGridAndBackReturnsToFiles() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The files tab fragment must exist under this tag right after setup; the !! fails the
        // test otherwise.
        val files = activity.supportFragmentManager.findFragmentByTag("TAB_FILE")!!

        activity.findViewById<View>(R.id.ll_tab_setting).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val tools = activity.supportFragmentManager.findFragmentByTag("TAB_TOOLS")
        assertTrue(tools is HomeToolsFragment && tools.isVisible)
        assertFalse(files.isVisible)

        // Back from the tools tab is consumed by switching to the files tab, so the activity does
        // not finish.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(files.isVisible)
        assertFalse(tools!!.isVisible)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun exitFromFilesAsksForFeedbackOnceThenLeaves() {
        // From the third open on, the first back press on the file list offers the exit feedback.
        AppPreferences.FACTORY.getInstance(RuntimeEnvironment.getApplication()).prefs.edit().putInt("pi_apop_c", 3).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        activity.onBackPressed()
        // No looper idle comes first: the dialog must already be showing when onBackPressed
        // returns.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing && !activity.isFinishing)
        dialog.findViewById<TextView>(R.id.core_dialog_negative).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)

        // A second instance in the same process finishes on its first back press, so the prompt is
        // offered once only.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        again.onBackPressed()
        assertTrue(again.isFinishing)
    }

    @Test
    fun cameraTapEndsTheIntroSoTheHomeTipStops() {
        // A new user: pb_icci is unset, so the home tip animates.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvAnimatedHint).visibility)

        activity.findViewById<View>(R.id.ivCamera).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(AppSettings.getInstance(activity).shouldShowTip())
        // With a default of true, this passes only if the click stored false under pb_icci.
        assertFalse(AppPreferences.FACTORY.getInstance(activity).prefs.getBoolean("pb_icci", true))
    }
}
