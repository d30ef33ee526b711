/*
 * Checks the two watermark screens under Robolectric, each against a one-page document made by
 * PdfshareTestPages. The first test types text into EditWatermarkActivity, finds the WatermarkView
 * drawn over the preview and clicks the save view. It then expects the text stored under the ps_wd
 * preference, as parsed by ThumbnailEntry.WatermarkRenderer. The second test stores a watermark in
 * that preference first, opens WatermarkActivity and clicks done, then expects the document to
 * gain a watermarked copy of its page. Both tests wait with idleUntil for the screen to finish and
 * then check its result code.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.mark

import android.content.Intent
import android.view.View
import android.widget.EditText
import app.data.FileDataRepo
import app.language.AppPreferences
import app.thumbnail.ThumbnailEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.PdfshareTestPages

@RunWith(RobolectricTestRunner::class)
class WatermarkJobTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun editedWatermarkIsStoredForTheNextScreens() {
        val doc = PdfshareTestPages.document(context, "Memo", PdfshareTestPages.page(context, "memo.jpg", "MEMO"))
        val activity = Robolectric.buildActivity(
            EditWatermarkActivity::class.java,
            Intent(context, EditWatermarkActivity::class.java).putExtra("el_afi", doc.aiFileList[0].fileId)
        ).setup().get()

        // The saving view is drawn as save, the one that goes back as back.
        assertEquals("Save", activity.findViewById<View>(R.id.native_dialog_cancel_button).contentDescription)
        // The ids are swapped against their labels: native_dialog_cancel_button saves, and confirm
        // goes back.
        assertEquals("Back", activity.findViewById<View>(R.id.confirm).contentDescription)
        activity.findViewById<EditText>(R.id.et_watermark).setText("CONFIDENTIAL")
        // The typed text is drawn over the preview.
        val frame = activity.findViewById<View>(R.id.iamge_preview).parent as android.view.ViewGroup
        // Collects the children of the preview's parent and requires exactly one WatermarkView
        // among them.
        val overlay = (0 until frame.childCount).map { frame.getChildAt(it) }
            .filterIsInstance<androidx.appcompat.app.a.WatermarkView>().single()
        // Being attached shows the overlay is really in the window, not just created.
        assertTrue(overlay.isAttachedToWindow)
        assertEquals("CONFIDENTIAL", overlay.watermarkData?.text)
        activity.findViewById<View>(R.id.native_dialog_cancel_button).performClick()
        // Waits, with a limit of 2000, for the save to close the screen.
        PdfshareTestPages.idleUntil(2000) { activity.isFinishing }

        assertEquals(299, shadowOf(activity).resultCode)
        // The preference holds the JSON form of the watermark; parse can return null, hence the
        // safe call on text.
        val stored = ThumbnailEntry.WatermarkRenderer.parse(AppPreferences.getInstance(context).getString("ps_wd", ""))
        assertEquals("CONFIDENTIAL", stored?.text)
    }

    @Test
    fun doneAddsAWatermarkedCopyOfThePage() {
        // Stored before the screen opens, so WatermarkActivity starts from a DRAFT watermark
        // without any editing step.
        AppPreferences.getInstance(context).putString(
            "ps_wd", ThumbnailEntry.WatermarkRenderer.toJson(ThumbnailEntry("DRAFT", 0.08f, 0x80FF0000.toInt()))
        )
        val doc = PdfshareTestPages.document(context, "Plan", PdfshareTestPages.page(context, "plan.jpg", "PLAN"))
        val page = doc.aiFileList[0]
        val activity = Robolectric.buildActivity(
            WatermarkActivity::class.java,
            Intent(context, WatermarkActivity::class.java).putExtra("ei_ft", 2)
                .putExtra("el_adi", doc.docId).putExtra("el_afi", page.fileId)
        ).setup().get()

        activity.findViewById<View>(R.id.wm_done).performClick()
        PdfshareTestPages.idleUntil { activity.isFinishing }

        // Besides the result code, the document reloaded from the repository must now hold two
        // pages.
        assertEquals(239, shadowOf(activity).resultCode)
        val after = FileDataRepo.getInstance(context).findDocumentById(doc.docId)!!
        assertEquals(2, after.aiFileList.size)
        // The copy is the page whose id differs from the original; its display name ends in
        // -watermark and its raw image exists.
        val copy = after.aiFileList.first { it.fileId != page.fileId }
        assertTrue(copy.displayName.endsWith("-watermark"))
        assertTrue(copy.hasRawImage(context))
    }
}
