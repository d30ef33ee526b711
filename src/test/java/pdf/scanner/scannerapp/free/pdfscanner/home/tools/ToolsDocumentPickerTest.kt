/*
 * Checks the Tools entry for signature and watermark. The picker lists a newly made document, and
 * a tap on its first row finishes the picker and opens PDFPreviewActivity. The preview then starts
 * the editor that matches the picker's source. pickFirst runs this whole path and returns the
 * intent the preview started, so each test only compares its class with the editor expected for
 * source 4 or 5.
 */
package pdf.scanner.scannerapp.free.pdfscanner.home.tools

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.drive.newDocument
import pdf.scanner.scannerapp.free.pdfscanner.process.PdfshareTestPages
import pdf.scanner.scannerapp.free.pdfscanner.process.mark.EditWatermarkActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.PDFPreviewActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.sign.AddSignatureActivity

/** Tools -> Signature / Watermark: the picked document opens in the preview's signing or watermark editor. */
@RunWith(RobolectricTestRunner::class)
class ToolsDocumentPickerTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * fromSource travels as the from_source extra; source 4 is expected to end in signing and
     * source 5 in the watermark editor.
     */
    private fun pickFirst(fromSource: Int): Intent {
        // The document named Lease gives the picker's list at least one row.
        newDocument("Lease")
        val picker = Robolectric.buildActivity(
            ElleLorSingleSelectActivity::class.java,
            Intent(context, ElleLorSingleSelectActivity::class.java).putExtra("from_source", fromSource)
        ).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.rv_selected)
        // The list fills in the background, so the looper idles for up to 20 seconds until row 0
        // has a view holder. After that the !! on the next line fails.
        PdfshareTestPages.idleUntil { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The tap must finish the picker as well as start the preview.
        assertTrue(picker.isFinishing)
        val preview = shadowOf(picker).nextStartedActivity
        assertEquals(PDFPreviewActivity::class.java.name, preview.component?.className)
        // The preview is built from the picker's intent, and its setup alone must start the
        // editor, with no further tap.
        val opened = Robolectric.buildActivity(PDFPreviewActivity::class.java, preview).setup().get()
        return shadowOf(opened).nextStartedActivity
    }

    @Test
    fun signaturePickerOpensSigning() {
        assertEquals(AddSignatureActivity::class.java.name, pickFirst(4).component?.className)
    }

    @Test
    fun watermarkPickerOpensTheWatermarkEditor() {
        assertEquals(EditWatermarkActivity::class.java.name, pickFirst(5).component?.className)
    }
}
