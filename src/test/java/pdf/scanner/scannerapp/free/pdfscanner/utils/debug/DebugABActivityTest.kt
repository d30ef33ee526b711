/*
 * Checks, under Robolectric, that turning on the master switch of DebugABActivity makes the shared
 * AbTestProvider config report open and enables the first row of its RecyclerView. The
 * AppPreferences singleton is reset before each run. The test builds the activity and clicks the
 * switch. It then lays out the list by hand and drains the main looper, so row view holders exist
 * before they are read.
 */
package pdf.scanner.scannerapp.free.pdfscanner.utils.debug

import abtest.AbTestProvider
import android.widget.TextView
import androidx.appcompat.app.t.DebugABActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import app.language.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import pdf.scanner.scannerapp.free.pdfscanner.R

@RunWith(RobolectricTestRunner::class)
class DebugABActivityTest {

    @Before
    fun setUp() {
        // Clearing the singleton makes the next getInstance build a fresh one, so a switch state
        // stored by an earlier test cannot break the unchecked starting assertion.
        AppPreferences.instance = null
    }

    @Test
    fun masterSwitchOpensTheAbTestConfigAndEnablesItsRows() {
        val activity = Robolectric.buildActivity(DebugABActivity::class.java).setup().get()
        val switch = activity.findViewById<SwitchCompat>(R.id.sc_is_open_ab_test_debug)!!
        val list = activity.findViewById<RecyclerView>(R.id.rcv_list)!!
        assertEquals(false, switch.isChecked)

        switch.performClick()
        list.measure(0, 0)
        // A RecyclerView binds no view holders until it is measured and laid out; without these
        // calls findViewHolderForAdapterPosition(0) returns null and the !! throws.
        list.layout(0, 0, 1000, 1000)
        ShadowLooper.idleMainLooper()

        assertEquals(true, AbTestProvider.provider.getConfig(activity).isOpen())
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView as TextView
        assertEquals(true, row.isEnabled)
        // The first row's text is the key, a colon and a dash, compared as the literal string.
        assertEquals("a_pb_uv_abt_c: -", row.text.toString())
    }
}
