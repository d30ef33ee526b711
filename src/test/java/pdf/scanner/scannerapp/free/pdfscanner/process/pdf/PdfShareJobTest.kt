/*
 * Tests the share paths of PDFPreviewActivity on a two-page document with one portrait and one
 * landscape page. preview builds the document and the activity, then loads the document and its
 * resolved pages into shareHelper, which the share jobs read. Each test runs one job to completion
 * through PdfshareTestPages.await. It then checks the chooser intent or the MediaStore insert the
 * job left behind.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.pdf

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import app.data.FileDataRepo
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pdf.scanner.scannerapp.free.pdfscanner.process.PdfshareTestPages
import share.SaveToPublicDirectory
import share.SharePdfProcessing

/** Export, share and save from the PDF preview of a two-page document. */
@RunWith(RobolectricTestRunner::class)
class PdfShareJobTest {
    private val context = RuntimeEnvironment.getApplication()

    /** FileProvider keeps its path roots in a static cache; each test has a new data folder. */
    @Before
    fun clearFileProviderRoots() {
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache")
            .apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    private fun preview(): PDFPreviewActivity {
        // The page sizes 600 by 800 and 800 by 600 give one tall page and one wide page.
        val doc = PdfshareTestPages.document(
            context, "Two pages",
            PdfshareTestPages.page(context, "one.jpg", "ONE", 600, 800),
            PdfshareTestPages.page(context, "two.jpg", "TWO", 800, 600)
        )
        val activity = Robolectric.buildActivity(
            PDFPreviewActivity::class.java,
            Intent(context, PDFPreviewActivity::class.java).putExtra("el_adi", doc.docId)
        ).setup().get()
        // Set on the helper after setup, so every job below works on this document and its pages.
        activity.shareHelper.currentDocument = doc
        activity.shareHelper.aiFileList = doc.getResolvedAiFiles()
        return activity
    }

    @Test
    fun twoPagePdfIsWrittenAndSharedAsPdf() {
        val activity = preview()
        PdfshareTestPages.await(activity) { SharePdfProcessing(activity.shareHelper).run() }

        // The chooser is started for a result and wraps the real send intent in EXTRA_INTENT.
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/pdf", send.type)
        assertTrue(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM) != null)

        // The written PDF is named after the document and lies in the share directory.
        val pdf = File(FileDataRepo.getInstance(context).getShareDir(context), "Two pages.pdf")
        PDFBoxResourceLoader.init(context)
        // Loading it back with PdfBox shows that both pages were written.
        PDDocument.load(pdf).use { assertEquals(2, it.numberOfPages) }
    }

    @Test
    fun pagesAreSharedAsJpg() {
        val activity = preview()
        PdfshareTestPages.await(activity) { activity.shareHelper.sharePictures() }

        // The JPG job also sends through a chooser started for a result.
        val send = shadowOf(activity).nextStartedActivityForResult.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Several pages go out together as one multiple send.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        val streams = send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(2, streams.size)
        // Every page goes out as its own .jpg uri.
        assertTrue(streams.all { it.toString().endsWith(".jpg") })
    }

    @Test
    fun pdfIsSavedToDocuments() {
        val activity = preview()
        // A file that begins with a PDF header is enough, since the test checks only the
        // MediaStore row the save creates.
        val pdf = File(context.cacheDir, "Saved.pdf").apply { writeBytes("%PDF-1.4".toByteArray()) }
        PdfshareTestPages.await(activity) { SaveToPublicDirectory(activity.shareHelper, arrayListOf(pdf), false, false).run() }

        // The shadow content resolver records inserts; the last one is the saved file's row.
        val insert = shadowOf(context.contentResolver).insertStatements.last()
        // The file lands in the app's folder under Documents and keeps its name.
        assertEquals("Documents/Any Scanner", insert.contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        assertEquals("Saved.pdf", insert.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
    }
}
