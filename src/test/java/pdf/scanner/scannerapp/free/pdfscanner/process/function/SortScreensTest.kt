/*
 * Exercises the two reorder screens, SortAiDocumentActivity and SortAiFileActivity, by building
 * them from the intents their host screens start and feeding drag steps straight to the
 * ItemTouchHelper callback. The document helper writes each page's own name, such as Second-1,
 * into its raw image file, so rawText can read the page order back. The merge test hands the sort
 * screen's result to MelbeNoActivity, confirms the merge sheet and polls until the folder holds
 * the merged document. The page test reloads the document through a fresh repository to check the
 * stored order.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.function

import ai.file.model.AiDocument
import ai.file.model.AiFile
import ai.file.model.MelbeNo
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.data.FileDataRepo
import app.data.freshRepo
import app.data.testPage
import app.data.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.file.MelbeNoActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.function.sort.SortAiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.function.sort.SortAiFileActivity
import java.io.File

/** The two order screens: documents before a merge, and the pages of one document. */
@RunWith(RobolectricTestRunner::class)
class SortScreensTest {
    private lateinit var app: Application
    private lateinit var repo: FileDataRepo

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        repo = freshRepo(app)
    }

    @Test
    fun documentsOrderedBeforeAMergeAreMergedInThatOrder() {
        val folder = runBlocking { repo.importFile(app, "Work", repo.rootFolder) }
        val first = document(folder, "First", 1)
        val second = document(folder, "Second", 2)
        val host = Robolectric.buildActivity(
            MelbeNoActivity::class.java, Intent(app, MelbeNoActivity::class.java).putExtra("e_fi", folder.folderId)
        ).setup().get()
        // Asking to share two documents makes the host start the sort screen for a result, and
        // that request's intent is reused to build the sort screen.
        host.onShareRequested(listOf(first, second))
        val request = shadowOf(host).nextStartedActivityForResult
        val sort = Robolectric.buildActivity(SortAiDocumentActivity::class.java, request.intent).setup().get()
        // Moving row 1 onto row 0 puts Second ahead of First.
        drag(sort.findViewById(R.id.recycler_view), 1, 0)
        sort.findViewById<View>(R.id.ok_view).performClick()
        assertTrue(sort.isFinishing)

        // Hands the sort screen's result intent to the host as a RESULT_OK reply to the same
        // request.
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(sort).resultIntent)
        idle()
        // The merge sheet's confirm button; keeping the originals adds the merged document.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sheet_crop_mode_ok).performClick()
        // Three documents means the two originals plus the merged one.
        waitUntil { idle(); folder.aiDocumentList.size == 3 }
        val merged = folder.aiDocumentList.single { it != first && it != second }
        // Second's two pages come first, then First's one page, following the dragged order rather
        // than the order passed to onShareRequested.
        assertEquals(listOf("Second-0", "Second-1", "First-0"), merged.getResolvedAiFiles().map { rawText(it) })
    }

    @Test
    fun pagesMovedInTheOrderScreenKeepTheirNewOrder() {
        val doc = document(repo.rootFolder, "Pages", 3)
        val grid = Robolectric.buildActivity(
            AiDocumentActivity::class.java, Intent(app, AiDocumentActivity::class.java).putExtra("el_adi", doc.docId)
        ).setup().get()
        // The more button opens a dialog whose sort item starts SortAiFileActivity for a result.
        grid.findViewById<View>(R.id.iv_more).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.sort).performClick()
        val request = shadowOf(grid).nextStartedActivityForResult
        assertEquals(SortAiFileActivity::class.java.name, request.intent.component?.className)
        val sort = Robolectric.buildActivity(SortAiFileActivity::class.java, request.intent).setup().get()
        // Dragging row 2 to row 0 turns pages 0, 1, 2 into 2, 0, 1.
        drag(sort.findViewById(R.id.rcy_ai_file), 2, 0)
        // Finished directly rather than through a button; the screen must still set result code
        // 112.
        sort.finish()
        assertEquals(112, shadowOf(sort).resultCode)

        // A fresh repository reloads the document, so the check sees the saved order rather than
        // the in-memory list.
        val stored = freshRepo(app).findDocumentById(doc.docId)!!
        assertEquals(listOf("Pages-2", "Pages-0", "Pages-1"), stored.getResolvedAiFiles().map { rawText(it) })
    }

    /** One step of a drag, as ItemTouchHelper reports it to the screen's callback. */
    private fun drag(list: RecyclerView, from: Int, to: Int) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // The helper is taken as the list's first item decoration, and its private mCallback field
        // is read by reflection so onMove can be called directly.
        val helper = list.getItemDecorationAt(0) as ItemTouchHelper
        val field = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
        val callback = field.get(helper) as ItemTouchHelper.Callback
        // Both positions need a view holder, which the measure and layout above provide; onMove's
        // return value is ignored.
        callback.onMove(list, list.findViewHolderForAdapterPosition(from)!!, list.findViewHolderForAdapterPosition(to)!!)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Reads back the name that document wrote into the page's raw image.
     */
    private fun rawText(page: AiFile) = File(page.getRawImagePath(app)).readText()

    /** A document whose pages carry their own names as image bytes, so their order can be read back. */
    private fun document(folder: MelbeNo, name: String, pages: Int): AiDocument = runBlocking {
        val files = ArrayList<AiFile>()
        repeat(pages) {
            val page = testPage(app, "$name-$it")
            // Overwrites the raw image with the page's name as text, so each page can be told
            // apart after it moves.
            File(page.getRawImagePath(app)).writeText("$name-$it")
            files.add(page)
        }
        repo.addFilesToFolder(app, folder, files, name)
    }
}
