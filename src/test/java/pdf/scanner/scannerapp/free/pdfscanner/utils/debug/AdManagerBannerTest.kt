/*
 * Hosts AdManagerBanner in a FragmentActivity that implements DebugTypeListener. It checks that
 * the fragment builds one button per DebugType and that clicking a button reports that type to the
 * host.
 */
package pdf.scanner.scannerapp.free.pdfscanner.utils.debug

import android.os.Looper
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pdf.scanner.scannerapp.free.pdfscanner.R

@RunWith(RobolectricTestRunner::class)
class AdManagerBannerTest {

    /**
     * Test host that records every DebugType the fragment reports, in order.
     */
    class Host : FragmentActivity(), AdManagerBanner.DebugTypeListener {
        val picked = ArrayList<AdManagerBanner.DebugType>()
        override fun onDebugTypeSelected(debugType: AdManagerBanner.DebugType) {
            picked.add(debugType)
        }
    }

    @Test
    fun previewButtonHandsItsTypeToTheHost() {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        val tab = AdManagerBanner()
        // commitNow attaches the fragment at once, so its views exist before findView.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        val list = tab.findView<LinearLayout>(R.id.ll_debug_type_list)
        // One child per DebugType entry. The click below indexes by ordinal, so it relies on the
        // buttons following the enum order.
        assertEquals(AdManagerBanner.DebugType.entries.size, list.childCount)

        (list.getChildAt(AdManagerBanner.DebugType.SHOW_LOG_OUT.ordinal) as Button).performClick()

        // Exactly one report, of the clicked type.
        assertEquals(listOf(AdManagerBanner.DebugType.SHOW_LOG_OUT), host.picked)
    }
}
