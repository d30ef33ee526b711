/*
 * Exercises the file repository's library jobs against the app database and files directory under
 * Robolectric: renaming, deleting, moving and merging folders, merging documents, copying, moving
 * and deleting pages, and importing PDFs. Each test builds folders with importFile and documents
 * with addFilesToFolder. It then checks three views of the result: the in-memory lists, the files
 * on disk, and the rows in the folder, document and file tables. The PDF tests run the import on a
 * background coroutine and pump the main looper for its callbacks.
 */
package app.data

import ai.file.model.AiDocument
import ai.file.model.AiFile
import ai.file.model.MelbeNo
import android.app.Application
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import app.util4.PageEventListener
import app.util4.loadPDFFile
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import pdf.scanner.scannerapp.free.pdfscanner.data.db.AppDatabase
import java.io.ByteArrayOutputStream
import java.io.File

/** One test per library job (folders, documents, pages), through the coroutines the screens call. */
@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class DocumentJobsTest {
    private lateinit var app: Application
    private lateinit var repo: FileDataRepo
    /**
     * Fetched on each use rather than stored, so asserts read through whatever instance
     * AppDatabase returns at that moment.
     */
    private val db get() = AppDatabase.getInstance(app)

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        repo = freshRepo(app)
    }

    @Test
    fun renameFolderAndDocument() = runBlocking {
        val folder = repo.importFile(app, "Old folder", repo.rootFolder)
        val doc = repo.addFilesToFolder(app, folder, arrayListOf(testPage(app, "a")), "Old doc")
        repo.renameFolder(folder, "New folder")
        repo.renameDocument(doc, "New doc")
        // Waits until both stored rows carry the new names, then checks the in-memory folder as
        // well.
        waitUntil {
            db.getFolderDao().getAllFolders().single().displayName == "New folder" &&
                db.getDocDao().getAll().single().displayName == "New doc"
        }
        assertEquals("New folder", repo.findFolderById(folder.folderId)?.displayName)
    }

    @Test
    fun deleteFolderRemovesItsDocumentsAndDirectory() = runBlocking {
        val folder = repo.importFile(app, "Trash", repo.rootFolder)
        val doc = repo.addFilesToFolder(app, folder, arrayListOf(testPage(app, "a")), "In trash")
        val dir = File(folder.getFullPath(app))
        assertTrue(File(doc.getFullPath(app)).isDirectory)
        // Local delete only, as the home list does when the cloud copy is kept.
        repo.mergeFolders(app, repo.rootFolder, folder, true, false)
        // A delete must remove the folder's directory, its entry in the root list, and every
        // folder, document and page row.
        assertFalse(dir.exists())
        assertFalse(repo.rootFolder.melbeNoList.contains(folder))
        assertTrue(db.getFolderDao().getAllFolders().isEmpty())
        assertTrue(db.getDocDao().getAll().isEmpty())
        assertTrue(db.getFileDao().getAll().isEmpty())
    }

    @Test
    fun moveFolderIntoAnotherFolder() = runBlocking {
        val target = repo.importFile(app, "Target", repo.rootFolder)
        val moving = repo.importFile(app, "Moving", repo.rootFolder)
        val doc = repo.addFilesToFolder(app, moving, arrayListOf(testPage(app, "a")), "Inside")
        MoveFolderCoroutine(moving, target, repo, app).run()
        // The moved folder's dirPath becomes the target's path, and its directory and page image
        // must still exist afterwards.
        assertEquals(target.getPath(), moving.dirPath)
        assertTrue(target.melbeNoList.contains(moving))
        assertFalse(repo.rootFolder.melbeNoList.contains(moving))
        assertTrue(File(moving.getFullPath(app)).isDirectory)
        assertTrue(doc.aiFileList.single().hasRawImage(app))
        // Only the folder row is waited for; the document and page rows are checked right after
        // it.
        waitUntil { db.getFolderDao().getAllFolders().single { it.displayName == "Moving" }.dirPath == target.getPath() }
        // The stored document and page rows follow the folder to its new path.
        assertEquals(moving.getPath(), db.getDocDao().getAll().single().dirPath)
        assertEquals(doc.getRelativePath(), db.getFileDao().getAll().single().dirPath)
    }

    /** A parent whose edit time is ahead of the clock (an edit from another device) must still move forward. */
    @Test
    fun moveFolderNeverTurnsTheTargetEditTimeBack() = runBlocking {
        val target = repo.importFile(app, "Target", repo.rootFolder)
        val moving = repo.importFile(app, "Moving", repo.rootFolder)
        // This sets the time sixty seconds ahead, so a move that simply stored the current clock
        // would fail the strictly-greater check.
        target.lastEditTime = System.currentTimeMillis() + 60_000
        val before = target.lastEditTime
        MoveFolderCoroutine(moving, target, repo, app).run()
        assertTrue(target.lastEditTime > before)
        // Both folders end up with the same edit time.
        assertEquals(target.lastEditTime, moving.lastEditTime)
    }

    @Test
    fun mergeFoldersMovesTheDocumentsIntoTheTarget() = runBlocking {
        val source = repo.importFile(app, "Source", repo.rootFolder)
        val target = repo.importFile(app, "Target", repo.rootFolder)
        val doc = repo.addFilesToFolder(app, source, arrayListOf(testPage(app, "a")), "Moved")
        // Called without the two flags used in the delete test, mergeFolders moves the source's
        // documents into the target.
        repo.mergeFolders(app, source, target)
        assertTrue(target.aiDocumentList.contains(doc))
        assertTrue(doc.aiFileList.single().hasRawImage(app))
        // A freshly started app finds the document and its page in the target folder.
        val reloaded = freshRepo(app)
        val reloadedTarget = reloaded.findFolderById(target.folderId)!!
        assertEquals(listOf("Moved"), reloadedTarget.aiDocumentList.map { it.displayName })
        assertEquals(1, reloadedTarget.aiDocumentList.single().aiFileList.size)
        // The source folder survives the merge, now empty.
        assertTrue(reloaded.findFolderById(source.folderId)!!.aiDocumentList.isEmpty())
    }

    @Test
    fun mergeDocumentsKeepsTheFirstAndItsPages() = runBlocking {
        val first = repo.addFilesToFolder(app, repo.rootFolder, arrayListOf(testPage(app, "a"), testPage(app, "b")), "First")
        val second = repo.addFilesToFolder(app, repo.rootFolder, arrayListOf(testPage(app, "c")), "Second")
        // The merged document keeps the first's docId and holds 2 + 1 = 3 pages, and only its row
        // stays in the document table.
        val merged = repo.mergeAiDocumentsPreservingIdentity(arrayListOf(first, second), null, app, "Merged")
        assertEquals(first.docId, merged.docId)
        assertEquals(3, merged.getResolvedAiFiles().size)
        assertTrue(merged.getResolvedAiFiles().all { it.hasRawImage(app) })
        assertEquals(listOf(merged.docId), db.getDocDao().getAll().map { it.docId })
        assertEquals(3, db.getFileDao().getAll().size)
        assertFalse(repo.rootFolder.aiDocumentList.contains(second))
    }

    @Test
    fun copyPagesToAnotherDocument() = runBlocking {
        val source = repo.addFilesToFolder(app, repo.rootFolder, arrayListOf(testPage(app, "a"), testPage(app, "b")), "Source")
        val target = repo.addFilesToFolder(app, repo.rootFolder, arrayListOf(testPage(app, "c")), "Target")
        // One of the source's two pages is copied: the source keeps 2, the target grows from 1 to
        // 2, and the page table holds 2 + 1 + 1 = 4 rows.
        copyAiFileToAiDocument(arrayListOf(source.getResolvedAiFiles()[0]), target, null, app, repo)
        assertEquals(2, source.getResolvedAiFiles().size)
        assertEquals(2, target.getResolvedAiFiles().size)
        assertTrue(target.getResolvedAiFiles().all { it.hasRawImage(app) && it.dirPath == target.getRelativePath() })
        assertEquals(4, db.getFileDao().getAll().size)
    }

    @Test
    fun movePagesToAnotherDocument() = runBlocking {
        val source = repo.addFilesToFolder(app, repo.rootFolder, arrayListOf(testPage(app, "a"), testPage(app, "b")), "Source")
        val target = repo.addFilesToFolder(app, repo.rootFolder, arrayListOf(testPage(app, "c")), "Target")
        // A move rather than a copy: the source drops to 1, the target rises to 2, and the table
        // keeps 3 rows, so no row is duplicated.
        repo.moveAiFileToAiDocument(app, target, arrayListOf(source.getResolvedAiFiles()[0]))
        assertEquals(1, source.getResolvedAiFiles().size)
        assertEquals(2, target.getResolvedAiFiles().size)
        assertTrue(target.getResolvedAiFiles().all { it.hasRawImage(app) })
        assertEquals(3, db.getFileDao().getAll().size)
    }

    @Test
    fun deletePagesOfADocument() = runBlocking {
        val doc = repo.addFilesToFolder(app, repo.rootFolder, arrayListOf(testPage(app, "a"), testPage(app, "b")), "Pages")
        val gone = doc.getResolvedAiFiles()[0]
        // Given the document and a one-page list, this removes that page: its image file and its
        // row go, leaving 1 of 2 pages.
        repo.moveDocumentPagesDefault(app, doc, listOf(gone))
        assertEquals(1, doc.getResolvedAiFiles().size)
        assertFalse(gone.hasRawImage(app))
        assertEquals(1, db.getFileDao().getAll().size)
    }

    /**
     * A file that is no PDF fails to open, the path every import failure takes: the half-made document is removed
     * again, the listener is reset and the import copy is deleted.
     */
    @Test
    fun importPdfThatCannotBeRenderedLeavesNoDocument() {
        val folder = runBlocking { repo.importFile(app, "Imports", repo.rootFolder) }
        // A PDF header with no body, so opening it fails.
        val (loaded, reset) = importPdf(folder, "report.pdf", "%PDF-1.4 and nothing more".toByteArray())
        assertTrue(reset)
        assertNull(loaded)
        assertTrue(folder.aiDocumentList.isEmpty())
        assertTrue(db.getDocDao().getAll().isEmpty())
        // The import copy's directory is removed as well.
        assertFalse(File(app.filesDir, "pdf_file/cache_f/import_file_folder").exists())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun importPdfMakesADocumentOfItsPages() {
        val folder = runBlocking { repo.importFile(app, "Imports", repo.rootFolder) }
        val (doc, reset) = importPdf(folder, "Invoice.pdf", invoicePdf())
        assertFalse(reset)
        assertEquals(listOf(doc), folder.aiDocumentList)
        // The display name is the file name without .pdf, and each of the PDF's two pages becomes
        // one page.
        assertEquals("Invoice", doc!!.displayName)
        assertEquals(2, doc.aiFileList.size)
        // The page's text drawn on a white page, portrait like the PDF's.
        val page = BitmapFactory.decodeFile(doc.aiFileList[0].getRawImagePath(app))
        val pixels = IntArray(page.width * page.height).also { page.getPixels(it, 0, page.width, 0, 0, page.width, page.height) }
        // Letter pages are 612 by 792 points, so the rendered page is taller than wide. The corner
        // pixel must be near white, and some pixel must be dark from the text.
        assertTrue(page.height > page.width)
        assertTrue(Color.red(pixels[0]) > 200 && pixels.any { Color.red(it) < 100 })
    }

    /** Runs the import of [bytes] copied in as [name], as the screens start it: the document loaded and whether it was reset. */
    private fun importPdf(folder: MelbeNo, name: String, bytes: ByteArray): Pair<AiDocument?, Boolean> {
        // The file goes where the import reads its copy; mkdirs recreates the folder if an earlier
        // failed import deleted it.
        val dir = File(app.filesDir, "pdf_file/cache_f/import_file_folder")
        dir.mkdirs()
        File(dir, name).writeBytes(bytes)
        var reset = false
        var loaded: AiDocument? = null
        // The import runs off the test thread, leaving this thread, the main looper's, free to run
        // the callbacks the import posts.
        val job = GlobalScope.launch(Dispatchers.IO) {
            loadPDFFile(app, folder, object : PageEventListener {
                override fun onPageSizeChanged(width: Int, height: Int) {}
                override fun onPageLoaded(page: AiDocument?) { loaded = page }
                override fun onPageSelected(cachePage: Int) {}
                override fun onPageReset() { reset = true }
            })
        }
        // The import posts its callbacks to the main thread, which is this test thread.
        val end = System.currentTimeMillis() + 10000
        // Each pass runs the posted callbacks and sleeps 10 ms; after 10 seconds the assert fails
        // the test instead of letting it hang.
        while (!job.isCompleted) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return loaded to reset
    }

    /** Two Letter pages with a line of Helvetica 24 pt each, written by pdfbox-android as the app writes its PDFs. */
    private fun invoicePdf(): ByteArray {
        // pdfbox-android must be initialised with a context before documents are built.
        PDFBoxResourceLoader.init(app)
        return PDDocument().use { pdf ->
            for (text in listOf("Invoice page one", "Invoice page two")) {
                // Text starts at (72, 700), one inch from the left edge and near the top of the
                // 792 pt page.
                val page = PDPage(PDRectangle.LETTER).also { pdf.addPage(it) }
                PDPageContentStream(pdf, page).use {
                    it.beginText(); it.setFont(PDType1Font.HELVETICA, 24f); it.newLineAtOffset(72f, 700f); it.showText(text); it.endText()
                }
            }
            ByteArrayOutputStream().also { pdf.save(it) }.toByteArray()
        }
    }
}
