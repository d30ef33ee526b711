/*
 * Drives the share sheet that the result screen's share button opens for a two-page document named
 * Shared. sheet builds the document and a ResultActivity and stores the activity in the field that
 * pickSize and sent read, so each test must call sheet first. Most buttons lead to the
 * FileSizeDialog fragment; pickSize chooses a compression level there and confirms. The job that
 * follows starts a chooser, writes to MediaStore or opens a viewer, and the tests check this
 * through Robolectric shadows and PdfBox. The first test also sets billing state and remote
 * config, to show that a badged size opens the paywall while a free size sends the PDF.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.pdf

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.config2.ServerConfig
import app.data.FileDataRepo
import java.io.File
import app.iap.BackgroundJob
import app.iap.BillingTestSupport
import app.iap.IapRepo
import app.share.dialog.SharePdfBottomDialog
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import pdf.scanner.scannerapp.free.pdfscanner.data.db.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pagesetup.CompressionLevel
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.PdfshareTestPages
import pdf.scanner.scannerapp.free.pdfscanner.process.result.ResultActivity
import pdf.scanner.scannerapp.free.pdfscanner.subscribe.ShareSubscribeActivity
import pdfexport.sizedialog.FileSizeDialog

/** The share sheet of the result screen: its buttons, the size dialog with its badges, and what is sent. */
@OptIn(DelicateCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class ShareSheetJobTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Set by sheet(). Being lateinit, it throws if pickSize or sent runs before sheet.
     */
    private lateinit var activity: ResultActivity

    /** FileProvider keeps its path roots in a static cache; each test has a new data folder. */
    @Before
    fun clearFileProviderRoots() {
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache")
            .apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Billing test state is reset alongside the provider cache before each test.
        BillingTestSupport.reset()
    }

    /** An app of the device that takes [filter]. */
    private fun installApp(pkg: String, filter: IntentFilter): ComponentName {
        // Registers an activity for pkg so that package queries for matching intents resolve to
        // it.
        val app = ComponentName(pkg, "$pkg.Main")
        shadowOf(context.packageManager).addActivityIfNotPresent(app)
        // CATEGORY_DEFAULT is added because implicit intents that activities start carry it, and
        // they match only filters that declare it.
        shadowOf(context.packageManager).addIntentFilterForActivity(app, filter.apply { addCategory(Intent.CATEGORY_DEFAULT) })
        return app
    }

    /** The share sheet of a two-page document, opened from the result screen. */
    private fun sheet(): SharePdfBottomDialog {
        val doc = PdfshareTestPages.document(
            context, "Shared",
            PdfshareTestPages.page(context, "one.jpg", "ONE", 600, 800),
            PdfshareTestPages.page(context, "two.jpg", "TWO", 800, 600)
        )
        // The result screen is opened on the new document through extra ad_rd.
        activity = Robolectric.buildActivity(
            ResultActivity::class.java, Intent(context, ResultActivity::class.java).putExtra("ad_rd", doc.docId)
        ).setup().get()
        activity.findViewById<View>(R.id.btn_result_share).performClick()
        // The sheet appears only after the document is prepared, so the test waits up to 3000 for
        // it.
        PdfshareTestPages.idleUntil(3000) { ShadowDialog.getLatestDialog() is SharePdfBottomDialog }
        return ShadowDialog.getLatestDialog() as SharePdfBottomDialog
    }

    private fun layout(list: RecyclerView) {
        // Measuring and laying out at 1080 by 1920 creates the rows, so view holders can be found
        // by position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
    }

    /** Waits for the size dialog, picks [level] and exports. */
    private fun pickSize(level: CompressionLevel): FileSizeDialog {
        // The size dialog is a fragment added later. Waiting until it is resumed ensures that its
        // view exists.
        PdfshareTestPages.idleUntil(10000) { activity.supportFragmentManager.fragments.any { it is FileSizeDialog && it.isResumed } }
        // When the dialog has been shown again, the last one added is taken.
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<FileSizeDialog>().last()
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.filesize_list)
        layout(list)
        // The size rows are taken at the position equal to each CompressionLevel ordinal.
        list.findViewHolderForAdapterPosition(level.ordinal)!!.itemView.performClick()
        dialog.primaryButton!!.performClick()
        // Idling the main looper runs the tasks the confirm click posted.
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    /** The send intent inside the chooser that went out last. */
    private fun sent(): Intent {
        // Waits until some activity was started for a result, then unwraps the send intent from
        // that chooser.
        PdfshareTestPages.idleUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        @Suppress("DEPRECATION")
        return shadowOf(activity).nextStartedActivityForResult.intent.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    /** Pages of the PDF written into the share folder (the file the sent uri points at). */
    private fun sharedPdfPages(): Int {
        PDFBoxResourceLoader.init(context)
        // Counts the pages of the PDF in the share directory, which the sent uri points at.
        return PDDocument.load(File(FileDataRepo.getInstance(context).getShareDir(context), "Shared.pdf")).use { it.numberOfPages }
    }

    @Test
    fun appPickedInTheSheetGetsThePdfAfterAFreeSizeWhileAPremiumSizeOpensThePaywall() {
        // Store answered (nothing bought), size badges switched on remotely.
        val repo = IapRepo.getInstance(context)
        // BackgroundJob runs to completion on IO, so the repo holds the store's answer before the
        // sheet opens.
        BillingTestSupport.await(GlobalScope.launch(Dispatchers.IO) { BackgroundJob(repo).run() })
        // The only installed app that takes a text/plain send. The test clicks it as the first row
        // of the sheet's app list.
        val app = installApp("com.example.drive", IntentFilter(Intent.ACTION_SEND).apply { addDataType("text/plain") })
        val sheet = sheet()
        // Remote config "is_sus" = 1 (the size dialog reloads the config when it is created).
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
                ServerConfig.getInstance().susEnabled = "1"
            }
        }, false)
        val row = sheet.findViewById<RecyclerView>(R.id.rv_share_app)!!
        // The app row gets its adapter only once the sheet has loaded the apps, so the test waits
        // for that.
        PdfshareTestPages.idleUntil(3000) { row.adapter != null }
        layout(row)
        row.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        // ORIGINAL carries the subscribe badge: unpaid, it opens the paywall and sends nothing.
        val premium = pickSize(CompressionLevel.ORIGINAL)
        // The badge names are checked in adapter order, one for each listed size.
        assertEquals(listOf("SUBSCRIBE", "REMOVE_AD", "FREE"), premium.sizeAdapter!!.badgeList.map { it.name })
        val paywall = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ShareSubscribeActivity::class.java.name, paywall.intent.component?.className)
        // The paywall is started for a result with request code 5835.
        assertEquals(5835, paywall.requestCode)
        // Nothing was bought, so neither a subscription nor a paid purchase is recorded.
        assertFalse(repo.isSubscribed(true) || repo.isPaidPurchase)

        // Back without buying: the size dialog comes again; the free size sends the PDF to the picked app.
        shadowOf(activity).receiveResult(paywall.intent, Activity.RESULT_CANCELED, null)
        pickSize(CompressionLevel.SMALL)
        val send = sent()
        // The send intent is addressed to the app picked in the sheet, not left to a chooser.
        assertEquals(app, send.component)
        assertEquals("application/pdf", send.type)
        @Suppress("DEPRECATION")
        assertEquals("Shared.pdf", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.lastPathSegment)
        assertEquals(2, sharedPdfPages())
        // The new document stays stored, now marked shared.
        val docId = sheet.sharePDFHelper.currentDocument!!.docId
        fun sharedTag() = runBlocking(Dispatchers.IO) {
            AppDatabase.getInstance(context).getDocDao().getAll().firstOrNull { it.docId == docId }?.sharedTag
        }
        // The tag is written to the database later, so it is polled from IO for up to 5000.
        PdfshareTestPages.idleUntil(5000) { sharedTag() == "1" }
        assertEquals("1", sharedTag())
    }

    @Test
    fun sharePdfButtonClosesTheSheetAndOpensTheSizeDialog() {
        val sheet = sheet()
        sheet.findViewById<View>(R.id.tv_btn_share)!!.performClick()
        // The same check is used both for the wait and for the assertion after it.
        val sizeShown = { activity.supportFragmentManager.fragments.any { it is FileSizeDialog && it.isResumed } }
        PdfshareTestPages.idleUntil(10000, sizeShown)
        assertTrue(sizeShown())
        // Tapping share PDF dismisses the sheet before the size dialog shows.
        assertFalse(sheet.isShowing)
    }

    @Test
    fun emailButtonSendsThePdfToTheMailApp() {
        // A mail app that takes SENDTO with the mailto scheme is the target of the email button.
        val mail = installApp("com.example.mail", IntentFilter(Intent.ACTION_SENDTO).apply { addDataScheme("mailto") })
        sheet().findViewById<View>(R.id.btn_mark_text)!!.performClick()
        pickSize(CompressionLevel.SMALL)
        val send = sent()
        // The PDF goes straight to the installed mail app.
        assertEquals(mail, send.component)
        assertEquals("application/pdf", send.type)
        // The share text carries the share link the code passes.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://link.example/share"))
    }

    @Test
    fun saveToDeviceWritesThePdfIntoDocuments() {
        sheet().findViewById<View>(R.id.btn_save_pdf_doc)!!.performClick()
        pickSize(CompressionLevel.SMALL)
        // The MediaStore row is written after the size is confirmed, so the test waits for it.
        PdfshareTestPages.idleUntil { shadowOf(context.contentResolver).insertStatements.isNotEmpty() }
        val insert = shadowOf(context.contentResolver).insertStatements.last()
        // Saved under the app's folder in Documents, named after the document.
        assertEquals("Documents/Any Scanner", insert.contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        assertEquals("Shared.pdf", insert.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        // Then the toast tells where the PDF went.
        PdfshareTestPages.idleUntil { ShadowToast.getLatestToast() != null }
        // The toast uses a custom view, so its text is read from toastBaseText.
        val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.toastBaseText).text.toString()
        // The text ends with the Documents folder path where the PDF was saved.
        assertTrue(toast, toast.endsWith("/Documents/Any Scanner/"))
    }

    @Test
    fun viewPdfOpensTheWrittenPdfInAViewer() {
        // View PDF goes straight to a viewer, without the size dialog.
        sheet().findViewById<View>(R.id.btn_btn_view_pdf)!!.performClick()
        PdfshareTestPages.idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
        // The read grant lets the viewer open the content uri.
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertEquals("Shared.pdf", view.data!!.lastPathSegment)
        // The viewer gets the same two-page PDF from the share directory.
        assertEquals(2, sharedPdfPages())
    }

    @Test
    fun jpgButtonSendsThePagesAndKeepsThemInPictures() {
        // The JPG button sends the pages without the size dialog.
        sheet().findViewById<View>(R.id.btn_share_jpg)!!.performClick()
        val send = sent()
        // Two pages are sent together as one multiple send.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        @Suppress("DEPRECATION")
        assertEquals(2, send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.size)
        // A copy of each page goes to Pictures.
        PdfshareTestPages.idleUntil { shadowOf(context.contentResolver).insertStatements.size >= 2 }
        val inserts = shadowOf(context.contentResolver).insertStatements
        // Exactly two inserts, one for each page, and nothing else was written.
        assertEquals(2, inserts.size)
        // Every copy goes to the app's folder under Pictures as a JPEG.
        assertTrue(inserts.all { it.contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) == "Pictures/Any Scanner" })
        assertTrue(inserts.all { it.contentValues.getAsString(MediaStore.MediaColumns.MIME_TYPE) == "image/jpeg" })
    }
}
