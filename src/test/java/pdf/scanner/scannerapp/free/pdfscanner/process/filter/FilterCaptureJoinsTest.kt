/*
 * Runs FilterActivity under Robolectric with a paused main looper against one captured page held
 * in the cache document, then checks what the screen produces. captureOnePage writes a gray JPEG
 * as the page's crop image, registers the one-page document with CacheFileHelper and fakes free
 * storage; it runs before each test, ahead of open building the activity. Each test opens the
 * screen with a different capture type in the ei_ft extra, clicks through its actions, drains the
 * looper with idle and asserts on the saved folder or on the ID card results.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.filter

import ai.file.model.AiDocument
import ai.file.model.AiFile
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import app.cachefile.CacheFileHelper
import app.data.FileDataRepo
import app.filter.ui.TextInputFragment
import document.AiDocumentType
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowStatFs

/** What the capture hands the filter screen: the folder of a new scan, the ID card's watermark text. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class FilterCaptureJoinsTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * With the looper paused, posted work only runs when drained; twenty rounds with 20 ms sleeps,
     * about 400 ms in all, let results posted back from background threads land before the next
     * step.
     */
    private fun idle() = repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

    @Before
    fun captureOnePage() {
        val page = AiFile(dirPath = "pdf_file/cache_f/cache_doc", fileName = "p0", pageOrder = 0)
        // Creates the directories of the page's file path before its crop image is written below.
        File(page.getFilePath(context)).mkdirs()
        FileOutputStream(page.getCropImagePath(context)).use {
            // A 60 by 80 gray bitmap compressed as JPEG at quality 90 gives the screen a real
            // image file to load for the page.
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }.compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        // Registers the one-page document as the current one, so it is in place before open builds
        // the activity.
        CacheFileHelper.getInstance(context).setCurrentDocument(
            AiDocument(0L, "pdf_file/cache_f", "cache_doc", "Card", 1L, 1L).apply { aiFileList.add(page) }
        )
        // Reports 60,000 of 100,000 blocks free and available for the files directory, so any
        // free-space check sees room.
        ShadowStatFs.registerStats(context.filesDir, 100_000, 60_000, 60_000)
    }

    private fun open(intent: Intent): FilterActivity =
        Robolectric.buildActivity(FilterActivity::class.java, intent).setup().get().also { idle() }

    @Test
    fun aNewScanIsSavedIntoTheFolderItWasStartedIn() {
        val repo = FileDataRepo.getInstance(context)
        // Waits for the repository to finish initializing before creating Receipts under the root;
        // its id goes in the el_pfi extra.
        val folder = runBlocking { repo.awaitInitialized(); repo.createFolder(context, "Receipts", repo.rootFolder) }
        val activity = open(
            Intent(context, FilterActivity::class.java)
                .putExtra("ei_ft", AiDocumentType.TYPE_CREATE_NEW.code).putExtra("el_pfi", folder.id)
        )
        activity.doneButton!!.performClick()
        idle()

        // Exactly one document in Receipts shows the scan was saved into that folder and nowhere
        // else.
        assertEquals(1, repo.findFolderById(folder.id)!!.aiDocumentList.size)
    }

    @Test
    fun theTypedWatermarkGoesOnTheIdCard() {
        val activity = open(Intent(context, FilterActivity::class.java).putExtra("ei_ft", AiDocumentType.TYPE_CREATE_NEW_ID_CARD.code))
        activity.secondActionView!!.performClick()
        idle()
        // single() fails if the second action opened no TextInputFragment or more than one.
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<TextInputFragment>().single()
        sheet.inputField!!.setText("COPY")
        sheet.confirmButton!!.performClick()
        idle()

        // idCardResults must hold exactly one entry, and its text must be the typed watermark.
        assertEquals("COPY", activity.idCardResults.values.single().text)
    }
}
