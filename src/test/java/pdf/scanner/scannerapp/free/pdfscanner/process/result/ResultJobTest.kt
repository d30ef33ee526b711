package pdf.scanner.scannerapp.free.pdfscanner.process.result

import android.content.Intent
import android.os.Looper
import android.view.View
import app.dialog.PathSaveDialog
import app.share.dialog.SharePdfBottomDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.PdfshareTestPages
import pdfexport.sizedialog.FileSizeDialog
import pdf.scanner.scannerapp.free.pdfscanner.process.mark.WatermarkActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.PDFPreviewActivity

/** The result screen after Done: its offers open their screens for the document. */
@RunWith(RobolectricTestRunner::class)
class ResultJobTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun openResult(doc: ai.file.model.AiDocument): ResultActivity = Robolectric.buildActivity(
        ResultActivity::class.java, Intent(context, ResultActivity::class.java).putExtra("ad_rd", doc.docId)
    ).setup().get()

    @Test
    fun shareWatermarkSignAndBatchEditReachTheirScreens() {
        val doc = PdfshareTestPages.document(context, "Result", PdfshareTestPages.page(context, "r.jpg", "DONE"))
        val activity = openResult(doc)
        fun open(id: Int): Intent {
            activity.findViewById<View>(id).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            return shadowOf(activity).nextStartedActivity
        }

        activity.findViewById<View>(R.id.btn_result_share).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = ShadowDialog.getLatestDialog() as SharePdfBottomDialog
        assertEquals(doc.docId, sheet.sharePDFHelper.currentDocument?.docId)
        sheet.dismiss()

        val watermark = open(R.id.btn_result_watermark)
        assertEquals(WatermarkActivity::class.java.name, watermark.component?.className)
        assertEquals(doc.docId, watermark.getLongExtra("el_adi", 0))

        val sign = open(R.id.btn_result_sign)
        assertEquals(PDFPreviewActivity::class.java.name, sign.component?.className)
        assertEquals(doc.docId, sign.getLongExtra("el_adi", 0))

        val batch = open(R.id.btn_result_edit)
        assertEquals("BatchEditAiDocumentActivity", batch.component?.className?.substringAfterLast('.'))
        assertEquals(doc.docId, batch.getLongExtra("el_dadi", 0))
    }

    /** The save path: confirming the path sheet goes on to saving the PDF. */
    @Test
    fun yesOnThePathSheetOpensThePdfSizeChoice() {
        val activity = openResult(PdfshareTestPages.document(context, "Saved", PdfshareTestPages.page(context, "s.jpg", "SAVE")))
        activity.findViewById<View>(R.id.tv_result_path).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = ShadowDialog.getLatestDialog() as PathSaveDialog

        sheet.findViewById<View>(R.id.btn_yes)!!.performClick()
        PdfshareTestPages.idleUntil(10000) { activity.supportFragmentManager.fragments.any { it is FileSizeDialog } }
        assertTrue(!sheet.isShowing)
    }
}
