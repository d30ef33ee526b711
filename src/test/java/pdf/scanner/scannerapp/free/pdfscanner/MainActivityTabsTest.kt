package pdf.scanner.scannerapp.free.pdfscanner

import android.os.Looper
import android.view.View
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
        val files = activity.supportFragmentManager.findFragmentByTag("TAB_FILE")!!

        activity.findViewById<View>(R.id.ll_tab_setting).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val tools = activity.supportFragmentManager.findFragmentByTag("TAB_TOOLS")
        assertTrue(tools is HomeToolsFragment && tools.isVisible)
        assertFalse(files.isVisible)

        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(files.isVisible)
        assertFalse(tools!!.isVisible)
        assertFalse(activity.isFinishing)
    }
}
