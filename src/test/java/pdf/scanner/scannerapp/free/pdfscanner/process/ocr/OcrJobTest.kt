package pdf.scanner.scannerapp.free.pdfscanner.process.ocr

import android.content.Intent
import app.data.AppSettings
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import app.ocr.OcrFailDialog
import org.robolectric.shadows.ShadowDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import pdf.scanner.scannerapp.free.pdfscanner.process.PdfshareTestPages

// The words are drawn with java.awt, so the legacy Bitmap (pixels kept in an array) is enough.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class OcrJobTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun pageOfADocumentIsRecognizedIntoTheTextField() {
        // The device was already found to support on-device OCR.
        AppSettings.getInstance(context).setPiIdslos(true)
        AppSettings.getInstance(context).setPiIdslosNew(true)
        val doc = PdfshareTestPages.document(context, "Letter", PdfshareTestPages.page(context, "letter.jpg", "HELLO WORLD"))
        val page = doc.aiFileList[0]

        val activity = Robolectric.buildActivity(
            OCRActivity::class.java,
            Intent(context, OCRActivity::class.java).putExtra("ei_ft", 4)
                .putExtra("el_afi", page.fileId).putExtra("el_adi", doc.docId)
        ).setup().get()
        PdfshareTestPages.idleUntil { activity.contentET.text?.isNotEmpty() == true }

        val text = activity.contentET.text.toString().uppercase()
        assertTrue(text, text.contains("HELLO") && text.contains("WORLD"))
        assertTrue(page.ocrResult?.detectText?.uppercase()?.contains("HELLO") == true)
        assertTrue(activity.copyViewGroup.isEnabled)
    }

    @Test
    fun blankPageShowsTheNoTextSheetAndKeepsCopyOff() {
        AppSettings.getInstance(context).setPiIdslos(true)
        AppSettings.getInstance(context).setPiIdslosNew(true)
        val doc = PdfshareTestPages.document(context, "Blank", PdfshareTestPages.page(context, "blank.jpg", null))
        val page = doc.aiFileList[0]

        val activity = Robolectric.buildActivity(
            OCRActivity::class.java,
            Intent(context, OCRActivity::class.java).putExtra("ei_ft", 4)
                .putExtra("el_afi", page.fileId).putExtra("el_adi", doc.docId)
        ).setup().get()
        PdfshareTestPages.idleUntil { ShadowDialog.getLatestDialog() is OcrFailDialog }

        assertTrue(ShadowDialog.getLatestDialog() is OcrFailDialog)
        assertTrue(activity.contentET.text.isNullOrBlank())
        assertFalse(activity.copyViewGroup.isEnabled)
    }
}
