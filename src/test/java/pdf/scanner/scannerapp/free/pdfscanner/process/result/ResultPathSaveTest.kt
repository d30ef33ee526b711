package pdf.scanner.scannerapp.free.pdfscanner.process.result

import android.content.Intent
import android.os.Looper
import android.view.View
import app.dialog.PathSaveDialog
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

/** The result screen's save path: confirming the path sheet goes on to saving the PDF. */
@RunWith(RobolectricTestRunner::class)
class ResultPathSaveTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun yesOnThePathSheetOpensThePdfSizeChoice() {
        val doc = PdfshareTestPages.document(context, "Saved", PdfshareTestPages.page(context, "s.jpg", "SAVE"))
        val activity = Robolectric.buildActivity(
            ResultActivity::class.java, Intent(context, ResultActivity::class.java).putExtra("ad_rd", doc.docId)
        ).setup().get()
        activity.findViewById<View>(R.id.tv_result_path).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = ShadowDialog.getLatestDialog() as PathSaveDialog

        sheet.findViewById<View>(R.id.btn_yes)!!.performClick()
        PdfshareTestPages.idleUntil(10000) { activity.supportFragmentManager.fragments.any { it is FileSizeDialog } }
        assertTrue(activity.supportFragmentManager.fragments.any { it is FileSizeDialog })
        assertTrue(!sheet.isShowing)
    }
}
