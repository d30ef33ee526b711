/*
 * Checks that DebugSyncListActivity finishes as soon as it is set up, and that its debug cases can
 * still be run directly against the finishing activity.
 */
package pdf.scanner.scannerapp.free.pdfscanner.utils.debug

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import pdf.scanner.scannerapp.free.pdfscanner.R

@RunWith(RobolectricTestRunner::class)
class DebugSyncListActivityTest {

    @Test
    fun closesAtOnceAndItsRestoreFailCaseToasts() {
        val activity = Robolectric.buildActivity(DebugSyncListActivity::class.java).setup().get()
        assertTrue(activity.isFinishing)

        // Cases are picked by label prefix; first throws if no label starts with "10.", so
        // renumbering the list breaks this lookup.
        val case = DebugSyncListActivity.DEBUG_CASES.first { it.label.startsWith("10.") }
        case.action(activity)

        // The pull-failed message is read from the custom toast view's textContent field.
        val text = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.textContent).text.toString()
        assertEquals(activity.getString(R.string.str_sync_result_pull_failed), text)
    }
}
