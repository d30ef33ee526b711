/*
 * Opens SyncInfoActivity and checks that its texts are styled rather than showing markup: the
 * warning carries one coloured span starting at "Do not change", and the deleted-files note
 * carries one image span. It then checks that the back action finishes the screen.
 */
package pdf.scanner.scannerapp.free.pdfscanner.drive

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import pdf.scanner.scannerapp.free.pdfscanner.R

@RunWith(RobolectricTestRunner::class)
class SyncInfoActivityTest {
    @Test
    fun warningMarksTheBoldPartAndShowsTheInfoIcon() {
        val activity = Robolectric.buildActivity(SyncInfoActivity::class.java).setup().get()
        val info = activity.findViewById<TextView>(R.id.tv_info_description).text as Spanned
        assertFalse(info.contains("<b>"))
        // single() fails if the description has no coloured span or more than one.
        val red = info.getSpans(0, info.length, ForegroundColorSpan::class.java).single()
        assertTrue(info.subSequence(info.getSpanStart(red), info.getSpanEnd(red)).startsWith("Do not change"))
        val deleted = activity.findViewById<TextView>(R.id.tv_deleted_info).text as Spanned
        assertEquals(1, deleted.getSpans(0, deleted.length, ImageSpan::class.java).size)
        activity.findViewById<View>(R.id.action_back).performClick()
        assertTrue(activity.isFinishing)
    }
}
