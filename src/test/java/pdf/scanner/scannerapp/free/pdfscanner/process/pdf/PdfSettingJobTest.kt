/*
 * Checks that the page size and orientation chosen in the settings screens reach the stored data
 * and the written PDF. pickPageSize drives PDFPageSizeSettingActivity on an intent captured from a
 * caller and returns its result, so the caller can receive it through receiveResult; both tests
 * use it. The first test sets Letter and landscape for one document, writes its PDF through
 * SharePdfProcessing, and measures the first page's media box with PdfBox. The second test sets
 * Legal as the app default in SettingPDFActivity and checks that a document created afterwards
 * takes it.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.pdf

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.data.AppSettings
import app.data.FileDataRepo
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pagesetup.AppConstants
import pagesetup.PageOrientation
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.home.setting.SettingPDFActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.PdfshareTestPages
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.setting.PDFPageSizeSettingActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.setting.PDFSettingActivity
import share.SharePdfProcessing

/** The PDF settings (per document and the app default): page size and orientation reach the written PDF. */
@RunWith(RobolectricTestRunner::class)
class PdfSettingJobTest {
    private val context = RuntimeEnvironment.getApplication()

    /** FileProvider keeps its path roots in a static cache; each test has a new data folder. */
    @Before
    fun clearFileProviderRoots() {
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache")
            .apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** Picks [size] in the page size list that [intent] opens and returns its answer. */
    private fun pickPageSize(intent: Intent, size: AppConstants): Pair<Int, Intent> {
        // The size screen is built from the caller's intent, so it gets the same extras, such as
        // the current size in es_ppst.
        val screen = Robolectric.buildActivity(PDFPageSizeSettingActivity::class.java, intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rv_page_size)
        // Measuring and laying out creates the rows. The row for [size] is at the adapter position
        // equal to its enum ordinal.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(size.ordinal)!!.itemView.performClick()
        // Done finishes the screen with its result; the shadow keeps the code and the intent for
        // the caller.
        screen.findViewById<View>(R.id.btn_done).performClick()
        return shadowOf(screen).resultCode to shadowOf(screen).resultIntent
    }

    @Test
    fun pageSizeAndOrientationOfADocumentShapeItsPdf() {
        val doc = PdfshareTestPages.document(context, "Settings", PdfshareTestPages.page(context, "s.jpg", "ONE", 600, 800))
        val settings = Robolectric.buildActivity(
            PDFSettingActivity::class.java, Intent(context, PDFSettingActivity::class.java).putExtra("el_adi", doc.docId)
        ).setup().get()

        settings.findViewById<View>(R.id.ll_page_size).performClick()
        val started = shadowOf(settings).nextStartedActivityForResult
        // The size row starts the picker for a result with request code 108. It passes the
        // document's current size by enum name.
        assertEquals(108, started.requestCode)
        assertEquals(doc.pdfPageSizeType.name, started.intent.getStringExtra("es_ppst"))
        val (code, answer) = pickPageSize(started.intent, AppConstants.LETTER)
        // Handing the picker's answer back applies the new size to the document.
        shadowOf(settings).receiveResult(started.intent, code, answer)

        settings.findViewById<View>(R.id.ll_orientation).performClick()
        // Orientation is picked in a popup window, not a new screen. The rows of its container are
        // selected by the PageOrientation ordinal.
        val popup = shadowOf(context).latestPopupWindow
        popup.contentView.findViewById<ViewGroup>(R.id.ll_container).getChildAt(PageOrientation.LANDSCAPE.ordinal).performClick()

        // Both choices are read back through the repository, which shows they were saved and not
        // only shown.
        val stored = FileDataRepo.getInstance(context).findDocumentById(doc.docId)!!
        assertEquals(AppConstants.LETTER, stored.pdfPageSizeType)
        assertEquals(PageOrientation.LANDSCAPE, stored.pdfPageOrientationType)
        // After the changes the settings screen holds result code 511.
        assertEquals(511, shadowOf(settings).resultCode)

        // The PDF of the document is written on a landscape Letter page.
        val preview = Robolectric.buildActivity(
            PDFPreviewActivity::class.java, Intent(context, PDFPreviewActivity::class.java).putExtra("el_adi", doc.docId)
        ).setup().get()
        // The helper is given the stored document and its resolved pages directly, so the PDF is
        // written with the saved settings.
        preview.shareHelper.currentDocument = stored
        preview.shareHelper.aiFileList = stored.getResolvedAiFiles()
        PdfshareTestPages.await(preview) { SharePdfProcessing(preview.shareHelper).run() }
        // PdfBox for Android must have its resources initialised before it loads a document.
        PDFBoxResourceLoader.init(context)
        PDDocument.load(File(FileDataRepo.getInstance(context).getShareDir(context), "Settings.pdf")).use {
            val box = it.getPage(0).mediaBox
            // Sizes are in PDF points, allowing 0.5 either way. A width greater than the height
            // shows the page was turned to landscape.
            assertEquals(790.9f, box.width, 0.5f)
            assertEquals(612.3f, box.height, 0.5f)
        }
    }

    @Test
    fun defaultPageSizeFromTheSettingsScreenIsKept() {
        val screen = Robolectric.buildActivity(SettingPDFActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.ll_page_size).performClick()
        val started = shadowOf(screen).nextStartedActivityForResult
        // The app-wide settings screen starts the same picker, with request code 321.
        assertEquals(321, started.requestCode)
        val (code, answer) = pickPageSize(started.intent, AppConstants.LEGAL)
        shadowOf(screen).receiveResult(started.intent, code, answer)

        assertEquals(AppConstants.LEGAL, AppSettings.getInstance(context).getPdfPageSize())
        // New documents take the default page size.
        val doc = PdfshareTestPages.document(context, "New", PdfshareTestPages.page(context, "n.jpg", "NEW"))
        assertEquals(AppConstants.LEGAL, doc.pdfPageSizeType)
    }
}
