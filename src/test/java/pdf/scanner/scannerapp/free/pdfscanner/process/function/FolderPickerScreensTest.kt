package pdf.scanner.scannerapp.free.pdfscanner.process.function

import app.data.testPage
import app.data.resetDocumentSingletons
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
import pdf.scanner.scannerapp.free.pdfscanner.process.function.move.MoveAiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.function.move.MoveMelbeNoActivity
import java.io.File

/** Move documents, move a folder and copy documents through their picker screens. */
@RunWith(RobolectricTestRunner::class)
class FolderPickerScreensTest {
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
    fun moveDocumentsIntoAFolder() {
        val target = runBlocking { repo.importFile(app, "Target", repo.rootFolder) }
        val doc = document("Moving")
        val intent = Intent(app, MoveAiDocumentActivity::class.java).putExtra("e_fi", arrayListOf(doc.docId))
        val activity = Robolectric.buildActivity(MoveAiDocumentActivity::class.java, intent).setup().get()
        activity.onFolderSelected(target)
        activity.findViewById<View>(R.id.copyTVBT).performClick()
        waitForFinish(activity)
        assertEquals(target.getPath(), doc.dirPath)
        assertTrue(target.aiDocumentList.contains(doc))
        assertTrue(doc.aiFileList.single().hasRawImage(app))
    }

    @Test
    fun moveAFolderIntoAnotherFolder() {
        val target = runBlocking { repo.importFile(app, "Target", repo.rootFolder) }
        val moving = runBlocking { repo.importFile(app, "Moving", repo.rootFolder) }
        val intent = Intent(app, MoveMelbeNoActivity::class.java).putExtra("e_fi", moving.folderId)
        val activity = Robolectric.buildActivity(MoveMelbeNoActivity::class.java, intent).setup().get()
        activity.onFolderSelected(target)
        activity.findViewById<View>(R.id.copyTVBT).performClick()
        waitForFinish(activity)
        assertEquals(target.getPath(), moving.dirPath)
        assertTrue(target.melbeNoList.contains(moving))
        assertFalse(repo.rootFolder.melbeNoList.contains(moving))
    }

    @Test
    fun copyDocumentsIntoAFolder() {
        val target = runBlocking { repo.importFile(app, "Copies", repo.rootFolder) }
        val doc = document("Original")
        val intent = Intent(app, CopyAiDocumentActivity::class.java).putExtra("e_fi", arrayListOf(doc.docId))
        val activity = Robolectric.buildActivity(CopyAiDocumentActivity::class.java, intent).setup().get()
        activity.onFolderSelected(target)
        activity.findViewById<View>(R.id.copy_button).performClick()
        waitForFinish(activity)
        val copy = target.aiDocumentList.single()
        assertEquals("Original", copy.displayName)
        assertTrue(copy.aiFileList.single().hasRawImage(app))
        assertTrue(repo.rootFolder.aiDocumentList.contains(doc))
    }

    private fun waitForFinish(activity: Activity) {
        val end = System.currentTimeMillis() + 10000
        while (!activity.isFinishing) {
            assertTrue("screen did not close", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun document(name: String): AiDocument = runBlocking {
        repo.addFilesToFolder(app, repo.rootFolder, arrayListOf(testPage(app, name)), name)
    }
}
