/*
 * Exercises signing and sharing in PDFPreviewActivity. The first test saves a blue PNG as 1.png in
 * the signature pictures folder, enters signing mode and waits for the page views and the
 * signature layer. It then confirms with done and checks that one position was recorded for the
 * page in signPositionsByDoc and that the layer was emptied. The second test registers an empty
 * position list for a landscape page, runs SharePdfCoroutine, and checks from the image header
 * that the shared picture is wider than tall.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.pdf

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import app.data.FileDataRepo
import app.pdfpreview.SharePdfCoroutine
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.PdfshareTestPages

/** Signing in the PDF preview: the saved signature is placed on the page under it. */
@RunWith(RobolectricTestRunner::class)
class PdfPreviewSignJobTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun signatureIsPlacedOnThePageUnderIt() {
        // A 600 by 800 page, so it is taller than wide.
        val doc = PdfshareTestPages.document(context, "Deal", PdfshareTestPages.page(context, "deal.jpg", "DEAL", 600, 800))
        // mkdirs because the signature folder need not exist in the test's data folder. The image
        // must be saved before the activity opens so that signing can find it.
        val dir = File(FileDataRepo.getInstance(context).getSignPicsDir(context)).apply { mkdirs() }
        val sign = File(dir, "1.png")
        sign.outputStream().use {
            // A solid blue 200 by 80 image saved as PNG. The quality of 100 has no effect, because
            // PNG is lossless.
            Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val activity = Robolectric.buildActivity(
            PDFPreviewActivity::class.java,
            Intent(context, PDFPreviewActivity::class.java).putExtra("el_adi", doc.docId)
        ).setup().get()

        activity.findViewById<View>(R.id.pdf_sign).performClick()
        // Up to 3000 of waiting until the recycler has page views, since placing a signature needs
        // pages under it.
        PdfshareTestPages.idleUntil(3000) { activity.getPdfRecycler().childCount > 0 }
        assertEquals(View.VISIBLE, activity.signListLayout.value.visibility)

        // Entering signing places the newest saved signature in the layer over the pages.
        PdfshareTestPages.idleUntil(2000) { activity.getSignatureLayer().childCount > 0 }
        // Exactly one signature is placed, the newest saved one.
        assertEquals(1, activity.getSignatureLayer().childCount)
        activity.findViewById<View>(R.id.pdf_sign_done).performClick()
        // Done moves placed signatures out of the layer into signPositionsByDoc, keyed by the
        // page's fileId.
        PdfshareTestPages.idleUntil(2000) { activity.signPositionsByDoc.isNotEmpty() }

        val placed = activity.signPositionsByDoc[doc.aiFileList[0].fileId]
        assertEquals(1, placed?.size)
        assertEquals(0, activity.getSignatureLayer().childCount)
        assertEquals(View.GONE, activity.signListLayout.value.visibility)
        // A recorded position has a positive scale.
        assertTrue(placed!![0].scale > 0f)
    }

    @Test
    fun signedLandscapePageIsSharedOnALandscapeFrame() {
        val doc = PdfshareTestPages.document(context, "Wide", PdfshareTestPages.page(context, "wide.jpg", "WIDE", 800, 600))
        val activity = Robolectric.buildActivity(
            PDFPreviewActivity::class.java,
            Intent(context, PDFPreviewActivity::class.java).putExtra("el_adi", doc.docId)
        ).setup().get()
        // The page gets an entry in signPositionsByDoc, here an empty list, without going through
        // signing.
        activity.signPositionsByDoc[doc.aiFileList[0].fileId] = ArrayList()

        // await runs the share coroutine on the activity and returns once it is done.
        PdfshareTestPages.await(activity) { SharePdfCoroutine(activity).run() }

        // In AUTO mode a wide page is framed on landscape paper, so the shared picture stays wide.
        val shared = activity.shareHelper.convertedFiles!!.single()
        // inJustDecodeBounds reads only the width and height from the file, without decoding
        // pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(shared, bounds)
        assertTrue("${bounds.outWidth}x${bounds.outHeight}", bounds.outWidth > bounds.outHeight)
    }
}
