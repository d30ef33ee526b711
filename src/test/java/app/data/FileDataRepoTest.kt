/*
 * Exercises the document store end to end under Robolectric: each test builds folders and
 * documents through FileDataRepo, then checks three places at once: the in-memory folder tree, the
 * files under the app's files directory, and the rows AppDatabase holds. setUp drops both
 * singletons and waits for the load, so every test starts from what the database holds rather than
 * from a cached tree. Some writes land in the background, so those tests poll the database with
 * waitUntil instead of reading it once.
 */
package app.data

import ai.file.model.AiFile
import android.app.Application
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pdf.scanner.scannerapp.free.pdfscanner.data.db.AppDatabase
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileDataRepoTest {
    private lateinit var app: Application
    private lateinit var repo: FileDataRepo

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        // freshRepo lets a pending background write from the previous test finish before it resets
        // and awaits initialization; reading rootFolder before that would see an unloaded tree.
        repo = freshRepo(app)
    }

    @Test
    fun createFolderStoresRowAndDirectory() = runBlocking {
        // importFile with a name and a parent creates a folder here: the test expects a directory
        // on disk, an entry in the parent's melbeNoList and exactly one folder row named Invoices.
        val folder = repo.importFile(app, "Invoices", repo.rootFolder)
        assertTrue(File(folder.getFullPath(app)).isDirectory)
        assertTrue(repo.rootFolder.melbeNoList.contains(folder))
        val rows = AppDatabase.getInstance(app).getFolderDao().getAllFolders()
        assertEquals(listOf("Invoices"), rows.map { it.displayName })
    }

    @Test
    fun newDocumentCopiesPagesAndReloadsFromDatabase() = runBlocking {
        // testPage writes a three-byte raw.jpg under test_src for each page, and the new document
        // must end up with a raw image for both pages at its own location.
        val doc = repo.addFilesToFolder(app, repo.rootFolder, arrayListOf(testPage(app, "a"), testPage(app, "b")), "Scan")
        assertEquals(2, doc.aiFileList.size)
        assertTrue(doc.aiFileList.all { it.hasRawImage(app) })
        // Dropping the singletons makes the next getInstance rebuild the tree from the database,
        // so the assertions below prove the document and both pages were stored, not just held in
        // memory.
        resetDocumentSingletons()
        val reloaded = FileDataRepo.getInstance(app).also { it.awaitInitialized() }
        val found = reloaded.rootFolder.aiDocumentList.single()
        assertEquals("Scan", found.displayName)
        assertEquals(2, found.aiFileList.size)
    }

    @Test
    fun renameDocumentIsWrittenToDatabase() = runBlocking {
        val doc = repo.addFilesToFolder(app, repo.rootFolder, arrayListOf(testPage(app, "a")), "Old")
        repo.renameDocument(doc, "New")
        // The rename reaches the database asynchronously, so the test polls for up to five seconds
        // rather than asserting once.
        waitUntil { AppDatabase.getInstance(app).getDocDao().getAll().single().displayName == "New" }
    }

    @Test
    fun deleteDocumentsRemovesRowsAndFiles() = runBlocking {
        val doc = repo.addFilesToFolder(app, repo.rootFolder, arrayListOf(testPage(app, "a")), "Gone")
        val dir = File(doc.getFullPath(app))
        assertTrue(dir.exists())
        // With false as the last argument this call removes the documents: afterwards the
        // directory, the tree entry and both the document and page rows must all be gone.
        repo.moveFilesToFolder(app, repo.rootFolder, arrayListOf(doc), false)
        assertFalse(dir.exists())
        assertTrue(repo.rootFolder.aiDocumentList.isEmpty())
        assertTrue(AppDatabase.getInstance(app).getDocDao().getAll().isEmpty())
        assertTrue(AppDatabase.getInstance(app).getFileDao().getAll().isEmpty())
    }

    @Test
    fun moveDocumentIntoFolderMovesDirectoryAndPages() = runBlocking {
        val folder = repo.importFile(app, "Target", repo.rootFolder)
        val doc = repo.addFilesToFolder(app, repo.rootFolder, arrayListOf(testPage(app, "a")), "Moving")
        repo.addFileToFolder(app, folder, arrayListOf(doc))
        // After the move, the document's dirPath equals the folder's path, its directory and raw
        // page exist at the new place, and the stored row carries the same path.
        assertEquals(folder.getPath(), doc.dirPath)
        assertTrue(File(doc.getFullPath(app)).isDirectory)
        assertTrue(doc.aiFileList.single().hasRawImage(app))
        assertEquals(folder.getPath(), AppDatabase.getInstance(app).getDocDao().getAll().single().dirPath)
        assertTrue(folder.aiDocumentList.contains(doc))
        assertFalse(repo.rootFolder.aiDocumentList.contains(doc))
    }

    @Test
    fun copyDocumentsMakesIndependentCopy() = runBlocking {
        val folder = repo.importFile(app, "Copies", repo.rootFolder)
        val doc = repo.addFilesToFolder(app, repo.rootFolder, arrayListOf(testPage(app, "a"), testPage(app, "b")), "Orig")
        // The copy keeps the display name, and each of its pages has its own raw image under the
        // copy's path, so the database ends with two documents and four page rows.
        val copies = copyAiDocumentCoroutine(repo, folder, app, arrayListOf(doc))
        val copy = copies.single()
        assertEquals("Orig", copy.displayName)
        assertEquals(2, copy.aiFileList.size)
        assertTrue(copy.aiFileList.all { it.hasRawImage(app) && it.dirPath == copy.getRelativePath() })
        assertEquals(2, AppDatabase.getInstance(app).getDocDao().getAll().size)
        assertEquals(4, AppDatabase.getInstance(app).getFileDao().getAll().size)
    }

    /** The note, OCR and rename screens hand in their own instance of the page: its edit is what gets stored. */
    @Test
    fun savedPageEditKeepsItsChangeAndGetsANewEditTime() = runBlocking {
        val doc = repo.addFilesToFolder(app, repo.rootFolder, arrayListOf(testPage(app, "a")), "Notes")
        val before = doc.aiFileList.single().lastEditTime
        // A separate instance is read from the database and edited, as a screen holding its own
        // copy of the page would do.
        val edited = AppDatabase.getInstance(app).getFileDao().getAll().single().also { it.note = "call back" }
        // The 20 ms pause lets the stored edit time come out later than the one recorded when the
        // page was added.
        Thread.sleep(20)
        repo.removeFile(edited, false)
        waitUntil { AppDatabase.getInstance(app).getFileDao().getAll().single().let { it.note == "call back" && it.lastEditTime > before } }
    }

    @Test
    fun pageOrderIsStored() = runBlocking {
        val doc = repo.addFilesToFolder(app, repo.rootFolder, arrayListOf(testPage(app, "a"), testPage(app, "b")), "Order")
        // Swapping pageOrder from 0,1 to 1,0 must make getAll return page b before page a.
        val pages = doc.getResolvedAiFiles()
        pages[0].pageOrder = 1
        pages[1].pageOrder = 0
        repo.updateAiFilePageOrder(pages)
        val stored = AppDatabase.getInstance(app).getFileDao().getAll()
        assertEquals(listOf(pages[1].fileName, pages[0].fileName), stored.map { it.fileName })
    }
}
