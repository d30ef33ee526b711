/*
 * Exercises DebugActivity's tab layout and its onDebugTypeSelected dispatch. One test counts the
 * tabs and follows a debug type to the activity it starts; the other follows a type to the dialog
 * fragment it adds. Started activities are read from the Robolectric shadow, so nothing actually
 * launches.
 */
package pdf.scanner.scannerapp.free.pdfscanner.utils.debug

import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import app.clicklisteners.FileDetailsGuideDialog
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pdf.scanner.scannerapp.free.pdfscanner.R

@RunWith(RobolectricTestRunner::class)
class DebugActivityTest {

    @Test
    fun fiveTabsAndTheConvenientPreviewOpensItsScreen() {
        val activity = Robolectric.buildActivity(DebugActivity::class.java).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(5, tabs.tabCount)
        // Index 4 is the last of the five tabs; its label is compared as literal text.
        assertEquals("其他", tabs.getTabAt(4)!!.text)

        activity.onDebugTypeSelected(AdManagerBanner.DebugType.SHOW_CONVENIENT_SETTINGS)

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(DebugConvenientActivity::class.java.name, started.component!!.className)
    }

    @Test
    fun fileDetailsGuideOpensItsDialog() {
        val activity = Robolectric.buildActivity(DebugActivity::class.java).setup().get()

        activity.onDebugTypeSelected(AdManagerBanner.DebugType.SHOW_FILE_DETAILS_GUIDE)
        // The dialog is added through a fragment transaction that runs on the main looper, so the
        // looper is drained before the fragment manager is searched; single() fails if none or
        // more than one such dialog was added.
        shadowOf(android.os.Looper.getMainLooper()).idle()

        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<FileDetailsGuideDialog>().single()
        // Only the presence of a click listener on that view is checked, not what it does.
        assertTrue(dialog.requireView().findViewById<android.view.View>(R.id.ayn).hasOnClickListeners())
    }
}
