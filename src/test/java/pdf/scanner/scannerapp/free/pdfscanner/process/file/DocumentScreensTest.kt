package pdf.scanner.scannerapp.free.pdfscanner.process.file

import app.data.testPage
import app.data.resetDocumentSingletons
import ai.file.model.AiDocument
import ai.file.model.AiFile
import android.app.Application
import android.content.Intent
import android.os.Looper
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
import pdf.scanner.scannerapp.free.pdfscanner.data.db.AppDatabase
import pdf.scanner.scannerapp.free.pdfscanner.process.function.search.FileSearchActivity
import java.io.File

/** The document screens of issue 4 opened on a library the test builds itself. */
@RunWith(RobolectricTestRunner::class)
class DocumentScreensTest {
    private lateinit var app: Application
    private lateinit var repo: FileDataRepo

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        resetDocumentSingletons()
        repo = FileDataRepo.getInstance(app)
        runBlocking { repo.awaitInitialized() }
    }

    @Test
    fun openFolderListsItsFolderAndDocuments() {
        val folder = runBlocking { repo.importFile(app, "Bills", repo.rootFolder) }
        runBlocking {
            repo.importFile(app, "Old bills", folder)
            repo.addFilesToFolder(app, folder, arrayListOf(testPage(app, "a")), "March")
            repo.addFilesToFolder(app, folder, arrayListOf(testPage(app, "b")), "April")
        }
        val intent = Intent(app, MelbeNoActivity::class.java).putExtra("e_fi", folder.folderId)
        val activity = Robolectric.buildActivity(MelbeNoActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)
        assertEquals(3, activity.adapter.itemCount)
    }

    @Test
    fun pageGridShowsEveryPageAndTheAddButton() {
        val doc = document("Receipt", 3)
        val intent = Intent(app, AiDocumentActivity::class.java).putExtra("el_adi", doc.docId)
        val activity = Robolectric.buildActivity(AiDocumentActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)
        assertEquals(4, activity.adapter.itemCount)
    }

    @Test
    fun pageViewerOpensOnTheChosenPage() {
        val doc = document("Contract", 2)
        val intent = Intent(app, AiFileListActivity::class.java).putExtra("el_adi", doc.docId).putExtra("ei_afp", 1)
        val activity = Robolectric.buildActivity(AiFileListActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)
        assertEquals(2, activity.picVP.adapter?.itemCount)
        assertEquals(1, activity.picVP.currentItem)
    }

    @Test
    fun searchFindsADocumentByName() {
        document("Invoice 12", 1)
        document("Letter", 1)
        val activity = Robolectric.buildActivity(FileSearchActivity::class.java).setup().get()
        activity.searchTextET.setText("invoice")
        activity.performSearch()
        shadowOf(Looper.getMainLooper()).idle()
        val titles = activity.listAdapter.items.map { it.document?.displayName }
        assertEquals(listOf("Invoice 12"), titles)
    }

    private fun document(name: String, pages: Int): AiDocument = runBlocking {
        val files = ArrayList<AiFile>()
        repeat(pages) { files.add(testPage(app, "$name-$it")) }
        repo.addFilesToFolder(app, repo.rootFolder, files, name).also { doc ->
            assertTrue(doc.aiFileList.size == pages)
        }
    }
}
