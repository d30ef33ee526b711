/*
 * Drives the OCR screen under Robolectric on one page of a stored document. Each test builds a
 * document whose page has words printed on it and opens OCRActivity on that page with flow extra
 * 4. It then waits until recognition fills the text field, or until the fail dialog shows. The
 * helpers opened and recognized hold that shared setup, and opened writes two AppSettings flags
 * before the activity starts. The tests cover a recognized page, a blank page, the language picker
 * round trip, editing and saving the text, and copying and exporting it as a .txt file.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.ocr

import ai.file.model.AiFile
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ocr2.OcrLanguage
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.data.db.AppDatabase
import app.data.AppSettings
import app.data.FileDataRepo
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import app.ocr.OcrFailDialog
import app.share.dialog.ShareTextBottomDialog
import org.robolectric.shadows.ShadowDialog
import org.junit.Test
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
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
    /**
     * The Robolectric application; every AppSettings, repository, clipboard and database call in
     * these tests goes through it.
     */
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun pageOfADocumentIsRecognizedIntoTheTextField() {
        // Recognition finishes after setup returns, so the test waits for the field to be filled
        // instead of reading it at once.
        val (activity, page) = opened("Letter", "HELLO WORLD")
        PdfshareTestPages.idleUntil { activity.contentET.text?.isNotEmpty() == true }

        // Upper-casing keeps the check independent of the letter case the recognizer returns.
        val text = activity.contentET.text.toString().uppercase()
        assertTrue(text, text.contains("HELLO") && text.contains("WORLD"))
        // The recognized text must also be stored on the page object in ocrResult, not only shown
        // in the field.
        assertTrue(page.ocrResult?.detectText?.uppercase()?.contains("HELLO") == true)
        // Copy is enabled once the field has text.
        assertTrue(activity.copyViewGroup.isEnabled)
    }

    @Test
    fun blankPageShowsTheNoTextSheetAndKeepsCopyOff() {
        // Passing null as the words builds the blank page, so recognition has nothing to find.
        val activity = opened("Blank", null).first
        PdfshareTestPages.idleUntil { ShadowDialog.getLatestDialog() is OcrFailDialog }

        assertTrue(ShadowDialog.getLatestDialog() is OcrFailDialog)
        assertTrue(activity.contentET.text.isNullOrBlank())
        // With no text, copy stays disabled.
        assertFalse(activity.copyViewGroup.isEnabled)
    }

    /** The OCR screen (flow 4: a page of a document) opened on a page with [words] printed on it, and that page. */
    private fun opened(name: String, words: String?): Pair<OCRActivity, AiFile> {
        // The device was already found to support on-device OCR.
        AppSettings.getInstance(context).setPiIdslos(true)
        AppSettings.getInstance(context).setPiIdslosNew(true)
        // A one-page document named [name] whose page image file is "$name.jpg".
        val doc = PdfshareTestPages.document(context, name, PdfshareTestPages.page(context, "$name.jpg", words))
        // The extras carry flow 4 with the page's fileId and the document's docId, both read from
        // the stored document. The document must therefore exist before the screen starts.
        val activity = Robolectric.buildActivity(
            OCRActivity::class.java,
            Intent(context, OCRActivity::class.java).putExtra("ei_ft", 4)
                .putExtra("el_afi", doc.aiFileList[0].fileId).putExtra("el_adi", doc.docId)
        ).setup().get()
        // Returns the page as well so tests can read the OCR result written onto it.
        return activity to doc.aiFileList[0]
    }

    /** The OCR screen once the page's words are recognized. */
    private fun recognized(name: String, words: String): OCRActivity =
        opened(name, words).first.also { a -> PdfshareTestPages.idleUntil { a.contentET.text?.isNotEmpty() == true } }

    @Test
    fun pickedLanguageIsStoredAndTheOcrRunsAgainWithIt() {
        // Starting from English only means that after French is picked, the stored list is exactly
        // EN then FR.
        AppSettings.getInstance(context).setOcrLanguages(arrayListOf(OcrLanguage.EN))
        val activity = recognized("Lan", "HELLO WORLD")
        // The language row starts the picker for a result. The shadow holds that intent without
        // running it, and request code 101 is expected.
        activity.findViewById<View>(R.id.lanListLayout).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(101, started.requestCode)

        val picker = Robolectric.buildActivity(SelectOCRLanActivity::class.java, started.intent).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.recyclerView)
        // The recycler lays out no rows under Robolectric until it is measured and laid out.
        // Without the lines below, findViewHolderForAdapterPosition would return null. The FR row
        // sits at the position equal to its enum ordinal, and scrolling brings it into range.
        list.scrollToPosition(OcrLanguage.FR.ordinal)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(OcrLanguage.FR.ordinal)!!.itemView.performClick()
        // Checking a language makes the re-run button visible.
        assertEquals(View.VISIBLE, picker.ocrAgainView.visibility)
        picker.ocrAgainView.performClick()

        // The checked languages are kept in the settings and handed back as codes.
        val back = shadowOf(picker)
        // The picker finishes with result code 231 and the checked codes in order, for example
        // "en" kept and "fr" added after it.
        assertEquals(231, back.resultCode)
        assertEquals(arrayListOf("en", "fr"), back.resultIntent.getStringArrayListExtra("esl_olc"))
        assertEquals(listOf(OcrLanguage.EN, OcrLanguage.FR), AppSettings.getInstance(context).getOcrLanguages())

        // The OCR screen runs the recognition again and labels the text with the picked languages.
        activity.contentET.setText("")
        // Delivering the picker's result to the OCR screen is what starts the second recognition.
        shadowOf(activity).receiveResult(started.intent, 231, back.resultIntent)
        PdfshareTestPages.idleUntil { activity.contentET.text?.isNotEmpty() == true }
        assertTrue(activity.contentET.text.toString().uppercase().contains("HELLO"))
        // The picked codes are kept on the page's result as manualLanCodeList.
        assertEquals(arrayListOf("en", "fr"), activity.ocrItem!!.ocrResult!!.manualLanCodeList)
        // The label joins the codes with commas.
        assertEquals("en,fr", activity.lanListTV.text.toString())
    }

    @Test
    fun editedTextIsSavedToThePageOnDone() {
        val activity = recognized("Edit", "HELLO WORLD")
        val page = activity.ocrItem!!
        // The edit button moves focus into the text field.
        activity.findViewById<View>(R.id.viewEdit).performClick()
        assertTrue(activity.contentET.isFocused)
        activity.contentET.setText("Hello edited")
        // The action button saves and closes the screen. The saved row is polled below because the
        // save and the finish need not complete together.
        activity.findViewById<View>(R.id.ocrActionView).performClick()
        PdfshareTestPages.idleUntil { activity.isFinishing }

        assertTrue(activity.isFinishing)
        // The stored row (read off the main thread, as Room wants)
        fun stored() = runBlocking(Dispatchers.IO) {
            AppDatabase.getInstance(context).getFileDao().getAll().first { it.fileId == page.fileId }.ocrResult?.manualText
        }
        // A longer wait of 5000 than the default, polling the row until its manualText matches.
        PdfshareTestPages.idleUntil(5000) { stored() == "Hello edited" }
        assertEquals("Hello edited", stored())
    }

    @Test
    fun recognizedTextIsCopiedAndExportedThroughTheTextSheetAsATxtFile() {
        val activity = recognized("Copy", "HELLO WORLD")
        activity.findViewById<View>(R.id.copyViewGroup).performClick()
        // Copy puts the field's text on the system clipboard as its first item.
        val clip = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertTrue(clip.getItemAt(0).text.toString().uppercase().contains("HELLO WORLD"))

        // Export opens the text share sheet; its "share as txt" writes the page's text to <page name>.txt.
        activity.findViewById<View>(R.id.exportViewGroup).performClick()
        // The export button shows a ShareTextBottomDialog, which is the latest dialog.
        val sheet = ShadowDialog.getLatestDialog() as ShareTextBottomDialog
        assertTrue(sheet.isShowing)
        sheet.findViewById<View>(R.id.btn_textview_convert)!!.performClick()
        // The .txt file is written before the chooser starts, so the test waits for any started
        // activity.
        PdfshareTestPages.idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", send.type)
        // The file is named p0.txt even though the page image was created as Copy.jpg, and both
        // the subject and the stream uri use that name.
        assertEquals("p0.txt", send.getStringExtra(Intent.EXTRA_SUBJECT))
        @Suppress("DEPRECATION")
        val uri = send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("p0.txt", uri.lastPathSegment)
        // Reading the file back from the share directory checks its content, not only its name.
        val written = java.io.File(FileDataRepo.getInstance(context).getShareDir(context), "p0.txt").readText()
        assertTrue(written, written.uppercase().contains("HELLO WORLD"))
    }
}
