/*
 * Starts MainActivity, opens the tools tab and clicks every tool button, reading the screen each
 * one starts from the activity's shadow. Buttons that open a screen are checked through a map of
 * button id to activity class. Merge, split and compress instead switch to the file tab in
 * selection mode and start nothing. After each of those, back is pressed and the tools tab
 * reopened so the next button can be reached.
 */
package ui.home

import android.os.Looper
import android.view.View
import app.melbeno.sync.HomeFragment
import ltd.sd.common.core.activity.PolicyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraActivity
import pdf.scanner.scannerapp.free.pdfscanner.subscribe.ShareSubscribeActivity
import pdf.scanner.scannerapp.free.pdfscanner.subscribe.term.TermOfUseActivity

/** Every button of the tools tab reaches its screen, from the app's start. */
@RunWith(RobolectricTestRunner::class)
class HomeToolsFragmentTest {

    @Test
    fun eachToolButtonReachesItsScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val shadow = shadowOf(activity)
        fun openTools() {
            activity.findViewById<View>(R.id.ll_tab_setting).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // Empties the shadow's queue of started activities, so a later nextStartedActivity
            // returns only what the next click started.
            while (shadow.nextStartedActivity != null) { /* drop what the start-up opened */ }
        }
        fun click(id: Int) {
            activity.findViewById<View>(id).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        openTools()

        // Several ids share one target: each of the four document-type buttons opens
        // CameraActivity.
        val screens = mapOf(
            R.id.btn_scan to CameraActivity::class.java,
            R.id.btn_word to CameraActivity::class.java,
            R.id.btn_excel to CameraActivity::class.java,
            R.id.btn_ppt to CameraActivity::class.java,
            R.id.btn_premium to ShareSubscribeActivity::class.java,
            R.id.btn_settings to TermOfUseActivity::class.java,
            R.id.btn_about to PolicyActivity::class.java,
        )
        for ((id, screen) in screens) {
            click(id)
            // nextStartedActivity pops the queue, so each click is matched with its own start; a
            // null gives a different name and fails.
            assertEquals(screen.name, shadow.nextStartedActivity?.component?.className)
        }

        // Merge, split and compress work on documents picked in the file list: they switch to it
        // with its selection started.
        for (id in listOf(R.id.btn_merge, R.id.btn_split, R.id.btn_compress)) {
            click(id)
            // No activity is started for these buttons; the switch stays inside MainActivity.
            assertNull(shadow.nextStartedActivity)
            val files = activity.supportFragmentManager.findFragmentByTag("TAB_FILE") as HomeFragment
            assertTrue(files.isVisible && files.isSelectionMode)
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.selectionIncludeBar).visibility)
            // Back leaves selection mode; openTools then returns to the tools tab and clears the
            // queue again.
            activity.onBackPressed()
            openTools()
        }
    }
}
