/*
 * Covers the signature flow in Robolectric. AddSignatureActivity turns strokes on its pad into a
 * PNG file, and SignatureActivity places a saved signature image onto a document page. Saved
 * signatures are read back through FileDataRepo.listSignPics and placed ones through hasSignImage,
 * so the checks rest on the repository's signature folder and page state.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.sign

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PointF
import android.view.View
import app.data.FileDataRepo
import java.io.File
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
class SignatureJobTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun drawnSignatureIsSavedAsPng() {
        val activity = Robolectric.buildActivity(AddSignatureActivity::class.java).setup().get()
        // One stroke through three points, so the pad is not empty when Done is clicked.
        activity.signaturePad.addStroke(listOf(PointF(10f, 10f), PointF(120f, 60f), PointF(200f, 20f)))

        activity.findViewById<View>(R.id.flt_done).performClick()
        // Saving is asynchronous, so the folder is read only after the activity has finished.
        PdfshareTestPages.idleUntil { activity.isFinishing }

        val saved = FileDataRepo.getInstance(context).listSignPics(context)
        assertEquals(1, saved.size)
        assertTrue(saved[0].endsWith(".png") && File(saved[0]).length() > 0)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun emptyPadSavesNothing() {
        val activity = Robolectric.buildActivity(AddSignatureActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.flt_done).performClick()
        // With nothing drawn, Done must still close the screen and write no file; the shorter 2000
        // limit keeps the wait brief.
        PdfshareTestPages.idleUntil(2000) { activity.isFinishing }

        assertTrue(activity.isFinishing)
        assertTrue(FileDataRepo.getInstance(context).listSignPics(context).isEmpty())
    }

    @Test
    fun placedSignatureIsDrawnOntoThePage() {
        val doc = PdfshareTestPages.document(context, "Contract", PdfshareTestPages.page(context, "contract.jpg", "CONTRACT", 600, 800))
        val page = doc.aiFileList[0]
        // The signature file is written straight into the repository folder, so its size and color
        // are fixed without going through the drawing screen.
        val dir = File(FileDataRepo.getInstance(context).getSignPicsDir(context)).apply { mkdirs() }
        val sign = File(dir, "1.png")
        sign.outputStream().use {
            Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(android.graphics.Color.BLUE) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val activity = Robolectric.buildActivity(
            SignatureActivity::class.java,
            Intent(context, SignatureActivity::class.java).putExtra("el_afi", page.fileId)
        ).setup().get()

        // Selecting loads the image asynchronously. saveSignature runs only once signature is set,
        // and await holds the test until saving completes.
        activity.onSignatureSelected(sign.absolutePath)
        PdfshareTestPages.idleUntil { activity.signature != null }
        PdfshareTestPages.await(activity) { activity.saveSignature() }

        assertTrue(page.hasSignImage(context))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
