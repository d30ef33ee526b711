package app.sync

import ai.file.model.AiFile
import app.data.FileDataRepo
import app.sync10.ResultStatus
import driveserver.DriveServer
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pdf.scanner.scannerapp.free.pdfscanner.drive.driveFileNames
import pdf.scanner.scannerapp.free.pdfscanner.drive.freshDeviceOn
import pdf.scanner.scannerapp.free.pdfscanner.drive.signInFromSyncHome

/** A document deleted together with its cloud copy leaves the Drive server at the next backup. */
@RunWith(RobolectricTestRunner::class)
class CloudDeleteTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private lateinit var server: DriveServer
    private lateinit var driveDir: File

    @Before
    fun startServer() {
        driveDir = tmp.newFolder("drive")
        server = DriveServer.start(0, driveDir)
        freshDeviceOn(server)
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun deleteWithCloudCopyRemovesTheDocumentFromDrive() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        signInFromSyncHome()
        val repo = FileDataRepo.getInstance(app)
        repo.awaitInitialized()
        val page = AiFile().apply { dirPath = "capture"; fileName = "p1"; displayName = "page" }
        File(page.getRawImagePath(app)).apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(2048) { it.toByte() })
        val doc = repo.addFilesToFolder(app, repo.rootFolder, arrayListOf(page), "Delete me")
        val backup = SyncRunPolicy.forBackupRestore(backup = true, restore = false)
        assertEquals(ResultStatus.Success, SyncManager.syncAndAwait(app, backup).status)
        val before = driveFileNames(driveDir)
        assertTrue("doc_${doc.docUuid}.json" in before)

        // What the document screen's "delete forever" records, then the local delete.
        SyncManager.processEntriesLocal(app, listOf(doc))
        repo.deleteDocuments(app, repo.rootFolder, listOf(doc), true)
        assertEquals(ResultStatus.Success, SyncManager.syncAndAwait(app, backup).status)

        val after = driveFileNames(driveDir)
        assertFalse("doc_${doc.docUuid}.json" in after)
        // The page image went with it; the folders stay.
        assertEquals(before.size - 2, after.size)
    }
}
