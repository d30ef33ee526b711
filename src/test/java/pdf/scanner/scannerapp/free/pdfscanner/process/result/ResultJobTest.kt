/*
 * Drives the result screen for a finished document in Robolectric, one test per offer. Each test
 * builds a document with PdfshareTestPages, opens ResultActivity on it through openResult, clicks
 * a view, drains the main looper and inspects what was started or shown. Started intents are taken
 * with nextStartedActivity or nextStartedActivityForResult. Each read removes the oldest unread
 * start, so reads must follow the clicks in order. Answers from child screens, pickers and the
 * share chooser are fed back by hand with receiveResult, so these round trips run without any
 * other app.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.result

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.widget.TextView
import app.dialog.FeedbackDialog
import app.language.AppPreferences
import app.thumbnail.ThumbnailEntry
import android.os.Looper
import android.view.View
import app.dialog.PathDialog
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
import pdf.scanner.scannerapp.free.pdfscanner.process.result.feedback.ResultFeedbackActivity

/** The result screen after Done: its offers open their screens for the document. */
@RunWith(RobolectricTestRunner::class)
class ResultJobTest {
    /**
     * The Robolectric application, used to create documents, write preferences and inspect the
     * shadow content resolver.
     */
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Builds ResultActivity through setup with only the document's docId under "ad_rd". The
     * document must already exist when this runs, because the screen gets nothing else about it.
     */
    private fun openResult(doc: ai.file.model.AiDocument): ResultActivity = Robolectric.buildActivity(
        ResultActivity::class.java, Intent(context, ResultActivity::class.java).putExtra("ad_rd", doc.docId)
    ).setup().get()

    @Test
    fun shareWatermarkSignAndBatchEditReachTheirScreens() {
        val doc = PdfshareTestPages.document(context, "Result", PdfshareTestPages.page(context, "r.jpg", "DONE"))
        val activity = openResult(doc)
        // Local helper: clicks the view, drains posted main-thread work so the click handling has
        // run, then returns the next started intent.
        fun open(id: Int): Intent {
            activity.findViewById<View>(id).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            return shadowOf(activity).nextStartedActivity
        }

        activity.findViewById<View>(R.id.btn_result_share).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Share opens a bottom sheet rather than an activity, and its helper must hold the same
        // document. The sheet is dismissed before the next offers are clicked.
        val sheet = ShadowDialog.getLatestDialog() as SharePdfBottomDialog
        assertEquals(doc.docId, sheet.sharePDFHelper.currentDocument?.docId)
        sheet.dismiss()

        val watermark = open(R.id.btn_result_watermark)
        assertEquals(WatermarkActivity::class.java.name, watermark.component?.className)
        // A missing "el_adi" extra reads as the 0 default, so the check fails unless the watermark
        // intent carries this document's id.
        assertEquals(doc.docId, watermark.getLongExtra("el_adi", 0))

        val sign = open(R.id.btn_result_sign)
        assertEquals(PDFPreviewActivity::class.java.name, sign.component?.className)
        assertEquals(doc.docId, sign.getLongExtra("el_adi", 0))

        val batch = open(R.id.btn_result_edit)
        // Only the simple class name is compared, so this holds wherever the batch-edit activity's
        // package is.
        assertEquals("BatchEditAiDocumentActivity", batch.component?.className?.substringAfterLast('.'))
        assertEquals(doc.docId, batch.getLongExtra("el_dadi", 0))

        // Save to gallery puts the page into Pictures as a JPEG.
        activity.findViewById<View>(R.id.btn_result_save_gallery).performClick()
        // Saving to the gallery finishes asynchronously, so the test polls until the shadow
        // resolver records an insert and then checks the MIME type of the last one.
        PdfshareTestPages.idleUntil { shadowOf(context.contentResolver).insertStatements.isNotEmpty() }
        assertEquals("image/jpeg", shadowOf(context.contentResolver).insertStatements.last().contentValues.getAsString(MediaStore.MediaColumns.MIME_TYPE))
    }

    /** The watermark screen's new "<name>-watermark" document (238) is what the result screen shows then. */
    @Test
    fun watermarkedCopyIsShownWhenTheWatermarkScreenReturns() {
        // The watermark setting is stored under "ps_wd" before the screen opens, so the watermark
        // screen has a watermark to apply when wm_done is clicked.
        AppPreferences.getInstance(context).putString(
            "ps_wd", ThumbnailEntry.WatermarkRenderer.toJson(ThumbnailEntry("DRAFT", 0.08f, 0x80FF0000.toInt()))
        )
        // A two-page document named "Pair", so the copy should come back as "Pair-watermark".
        val doc = PdfshareTestPages.document(
            context, "Pair", PdfshareTestPages.page(context, "a.jpg", "A"), PdfshareTestPages.page(context, "b.jpg", "B")
        )
        val activity = openResult(doc)
        activity.findViewById<View>(R.id.btn_result_watermark).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The watermark screen is started for a result, so its intent comes from the for-result
        // queue and is used to build that screen directly.
        val started = shadowOf(activity).nextStartedActivityForResult
        val watermark = Robolectric.buildActivity(WatermarkActivity::class.java, started.intent).setup().get()
        watermark.findViewById<View>(R.id.wm_done).performClick()
        // wm_done finishes the watermark screen asynchronously; waiting on isFinishing ensures its
        // result code and intent are set before they are read.
        PdfshareTestPages.idleUntil { watermark.isFinishing }

        assertEquals(238, shadowOf(watermark).resultCode)
        // The child's result is not delivered on its own. receiveResult passes code 238 and the
        // watermark screen's intent to the result screen, which then shows the new document's
        // name.
        shadowOf(activity).receiveResult(started.intent, 238, shadowOf(watermark).resultIntent)
        assertEquals("Pair-watermark", activity.findViewById<TextView>(R.id.tv_result_name).text.toString())
    }

    /** Back from sharing, the ask pops up; "no" opens the result feedback form, whose sent mail ends in the thank-you sheet. */
    @Test
    fun notHappyAfterSharingOpensTheFeedbackForm() {
        val activity = openResult(PdfshareTestPages.document(context, "Asked", PdfshareTestPages.page(context, "k.jpg", "ASK")))
        // A bare chooser intent, started with the share helper's requestCode. Answering it with
        // RESULT_OK is what brings up the ask after the looper drains.
        val chooser = Intent(Intent.ACTION_CHOOSER)
        activity.startActivityForResult(chooser, activity.shareHelper.requestCode)
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()
        // btn_no answers the ask, and the form it starts is the next started intent.
        activity.findViewById<View>(R.id.btn_no).performClick()
        val form = shadowOf(activity).nextStartedActivity
        assertEquals(ResultFeedbackActivity::class.java.name, form.component?.className)

        val feedback = Robolectric.buildActivity(ResultFeedbackActivity::class.java, form).setup().get()
        // Clicks the first entry in flProblems so the form has a problem selected before
        // iv_feedback sends it.
        feedback.flProblems.getChildAt(0).performClick()
        feedback.findViewById<View>(R.id.iv_feedback).performClick()
        val mail = shadowOf(feedback).nextStartedActivityForResult
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.intent.action)
        // Answering the mail with RESULT_OK brings up the thank-you FeedbackDialog, whose iv_ok
        // then finishes the form.
        shadowOf(feedback).receiveResult(mail.intent, Activity.RESULT_OK, null)
        (ShadowDialog.getLatestDialog() as FeedbackDialog).findViewById<View>(R.id.iv_ok)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(feedback.isFinishing)
    }

    /** The save path: confirming the path sheet goes on to saving the PDF. */
    @Test
    fun yesOnThePathSheetOpensThePdfSizeChoice() {
        val activity = openResult(PdfshareTestPages.document(context, "Saved", PdfshareTestPages.page(context, "s.jpg", "SAVE")))
        // Before any click, the path line already shows the save folder, ending in "/Any Scanner".
        assertTrue(activity.findViewById<TextView>(R.id.tv_result_path).text.endsWith("/Any Scanner"))
        activity.findViewById<View>(R.id.tv_result_path).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = ShadowDialog.getLatestDialog() as PathSaveDialog

        sheet.findViewById<View>(R.id.btn_yes)!!.performClick()
        // The size choice is a fragment, not a dialog seen by ShadowDialog, and it appears only
        // after further work. The test therefore polls the fragment list with the larger limit of
        // 10000.
        PdfshareTestPages.idleUntil(10000) { activity.supportFragmentManager.fragments.any { it is FileSizeDialog } }
        // The path sheet must already be closed once the size choice is up.
        assertTrue(!sheet.isShowing)
    }

    /** The underlined path on the save sheet opens the folder picker at the save folder. */
    @Test
    fun thePathOnTheSaveSheetOpensTheFolderPicker() {
        val activity = openResult(PdfshareTestPages.document(context, "Kept", PdfshareTestPages.page(context, "p.jpg", "KEEP")))
        activity.findViewById<View>(R.id.tv_result_path).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = ShadowDialog.getLatestDialog() as PathSaveDialog

        sheet.findViewById<View>(R.id.tv_path)!!.performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        // Action and request code are paired so one assertion checks both; the next test expects
        // the same 4972.
        assertEquals(Intent.ACTION_GET_CONTENT to 4972, picker?.intent?.action to picker?.requestCode)
    }

    /** A shared document's path opens the "Saved to" sheet: its underlined path opens the folder picker, a picked PDF a viewer. */
    @Test
    fun theSavedPathOpensThePickerAndAPickedPdfOpensInAViewer() {
        val activity = openResult(PdfshareTestPages.document(context, "Shared", PdfshareTestPages.page(context, "v.jpg", "VIEW")))
        // Setting sharedTag to "1" makes the path line open PathDialog instead of the
        // PathSaveDialog of the earlier tests.
        activity.currentDoc!!.sharedTag = "1"
        activity.findViewById<View>(R.id.tv_result_path).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as PathDialog).findViewById<View>(R.id.tv_path)!!.performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT to 4972, picker.intent.action to picker.requestCode)

        // A document-provider Uri for a PDF. Returned as the picked file, it must reach
        // ACTION_VIEW unchanged.
        val pdf = Uri.parse("content://com.android.externalstorage.documents/document/primary:Documents%2FAny%20Scanner%2Fa.pdf")
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(pdf))
        val viewer = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to pdf, viewer.action to viewer.data)
    }
}
