/*
 * Drives the move and copy picker activities under Robolectric against a repository that setUp
 * rebuilds for each test. Each test makes folders with importFile or documents with
 * addFilesToFolder under the root folder, and puts the ids to act on in the e_fi extra. It then
 * picks a target in one of two ways: by calling onFolderSelected and clicking the screen's confirm
 * view, or by tapping the first row of the picker list through tapRow. waitForFinish spins the
 * main looper until the screen closes. The assertions check the target's lists, the moved item's
 * path, the source's remaining contents and that page images are still on disk.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.function

import app.data.testPage
import app.data.freshRepo
import ai.file.model.AiDocument
import ai.file.model.AiFile
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import app.data.FileDataRepo
import kotlinx.coroutines.runBlocking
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
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.data.db.AppDatabase
import pdf.scanner.scannerapp.free.pdfscanner.process.function.copy.CopyAiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.function.copy.CopyAiFileActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.function.move.MoveAiFileActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiDocumentActivity
import androidx.recyclerview.widget.RecyclerView
import pdf.scanner.scannerapp.free.pdfscanner.process.function.move.MoveAiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.function.move.MoveMelbeNoActivity
import java.io.File

/** Move documents, move a folder, copy documents and copy or move pages through their picker screens. */
@RunWith(RobolectricTestRunner::class)
class FolderPickerScreensTest {
    private lateinit var app: Application
    private lateinit var repo: FileDataRepo

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        // Rebuilt before every test because tapRow relies on the root holding only what the test
        // adds, with the target as the only other document.
        repo = freshRepo(app)
    }

    @Test
    fun moveDocumentsIntoAFolder() {
        // importFile with a name and the root makes the Target folder that onFolderSelected takes
        // below.
        val target = runBlocking { repo.importFile(app, "Target", repo.rootFolder) }
        val doc = document("Moving")
        val intent = Intent(app, MoveAiDocumentActivity::class.java).putExtra("e_fi", arrayListOf(doc.docId))
        val activity = Robolectric.buildActivity(MoveAiDocumentActivity::class.java, intent).setup().get()
        // Choosing the folder in code skips the picker list; the click on copyTVBT then confirms
        // the move.
        activity.onFolderSelected(target)
        activity.findViewById<View>(R.id.copyTVBT).performClick()
        waitForFinish(activity)
        // After the move, the document's dirPath equals the target's path, the target lists it,
        // and its single page still has its raw image.
        assertEquals(target.getPath(), doc.dirPath)
        assertTrue(target.aiDocumentList.contains(doc))
        assertTrue(doc.aiFileList.single().hasRawImage(app))
    }

    @Test
    fun moveAFolderIntoAnotherFolder() {
        val target = runBlocking { repo.importFile(app, "Target", repo.rootFolder) }
        val moving = runBlocking { repo.importFile(app, "Moving", repo.rootFolder) }
        // A folder move passes one folderId in e_fi, not a list of ids as the document screens do.
        val intent = Intent(app, MoveMelbeNoActivity::class.java).putExtra("e_fi", moving.folderId)
        val activity = Robolectric.buildActivity(MoveMelbeNoActivity::class.java, intent).setup().get()
        activity.onFolderSelected(target)
        activity.findViewById<View>(R.id.copyTVBT).performClick()
        waitForFinish(activity)
        assertEquals(target.getPath(), moving.dirPath)
        assertTrue(target.melbeNoList.contains(moving))
        // The folder must also leave the root's list, so a copy instead of a move would fail here.
        assertFalse(repo.rootFolder.melbeNoList.contains(moving))
    }

    @Test
    fun copyDocumentsIntoAFolder() {
        val target = runBlocking { repo.importFile(app, "Copies", repo.rootFolder) }
        val doc = document("Original")
        val intent = Intent(app, CopyAiDocumentActivity::class.java).putExtra("e_fi", arrayListOf(doc.docId))
        val activity = Robolectric.buildActivity(CopyAiDocumentActivity::class.java, intent).setup().get()
        activity.onFolderSelected(target)
        // The copy screen confirms with copy_button, not the copyTVBT view the move screens use.
        activity.findViewById<View>(R.id.copy_button).performClick()
        waitForFinish(activity)
        // single() also proves exactly one copy was made; the copy keeps the name Original and its
        // page image, and the original stays in the root.
        val copy = target.aiDocumentList.single()
        assertEquals("Original", copy.displayName)
        assertTrue(copy.aiFileList.single().hasRawImage(app))
        assertTrue(repo.rootFolder.aiDocumentList.contains(doc))
    }

    @Test
    fun movePagesIntoTheDocumentTappedInThePicker() {
        val source = pages("Source", 2)
        val target = document("Target")
        // Only the first of the two source pages is moved.
        val moving = source.getResolvedAiFiles()[0]
        val intent = Intent(app, MoveAiFileActivity::class.java).putExtra("e_fi", arrayListOf(moving.fileId))
        val activity = Robolectric.buildActivity(MoveAiFileActivity::class.java, intent).setup().get()
        // The picker lists the root's documents other than the source, so row 0 is Target.
        tapRow(activity, R.id.fileListView)
        waitForFinish(activity)
        // Source goes from 2 pages to 1 and Target from 1 to 2; afterwards the screen must have
        // started AiDocumentActivity.
        assertEquals(1, source.getResolvedAiFiles().size)
        assertEquals(2, target.getResolvedAiFiles().size)
        assertTrue(target.getResolvedAiFiles().all { it.hasRawImage(app) })
        assertEquals(AiDocumentActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
    }

    @Test
    fun copyPagesIntoTheDocumentTappedInThePicker() {
        val source = pages("Source", 2)
        val target = document("Target")
        // Both source page ids are copied, so Target grows from 1 page to 3 while Source keeps its
        // 2.
        val intent = Intent(app, CopyAiFileActivity::class.java)
            .putExtra("e_fi", ArrayList(source.getResolvedAiFiles().map { it.fileId }))
        val activity = Robolectric.buildActivity(CopyAiFileActivity::class.java, intent).setup().get()
        tapRow(activity, R.id.list_view)
        waitForFinish(activity)
        assertEquals(2, source.getResolvedAiFiles().size)
        assertEquals(3, target.getResolvedAiFiles().size)
        // Each page in Target, copies included, must have its raw image and Target's relative path
        // as its dirPath.
        assertTrue(target.getResolvedAiFiles().all { it.hasRawImage(app) && it.dirPath == target.getRelativePath() })
    }

    /** Taps the first row of the picker list: the only other document of the root folder. */
    private fun tapRow(activity: Activity, listId: Int) {
        val list = activity.findViewById<RecyclerView>(listId)
        // The list has no real window, so it is measured and laid out at 1080 by 1920 by hand;
        // without a layout no view holder exists and the !! below throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    }

    /**
     * Adds count test pages named name-0, name-1 and so on as one document in the root and returns
     * that document.
     */
    private fun pages(name: String, count: Int): AiDocument = runBlocking {
        val files = ArrayList<AiFile>()
        repeat(count) { files.add(testPage(app, "$name-$it")) }
        repo.addFilesToFolder(app, repo.rootFolder, files, name)
    }

    private fun waitForFinish(activity: Activity) {
        // A 10 second deadline: past it the assertion fails with "screen did not close" instead of
        // looping forever.
        val end = System.currentTimeMillis() + 10000
        while (!activity.isFinishing) {
            assertTrue("screen did not close", System.currentTimeMillis() < end)
            // Each round drains the looper, then sleeps 10 ms so background work can post its
            // result back.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * A one-page document in the root, named after both the page and the document.
     */
    private fun document(name: String): AiDocument = runBlocking {
        repo.addFilesToFolder(app, repo.rootFolder, arrayListOf(testPage(app, name)), name)
    }
}
