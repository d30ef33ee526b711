/*
 * Drives DriveClient against a local Drive server that DriveServerRule starts. seedDrive gives a
 * raw Drive service used to build fixtures and to read content back, while each check goes through
 * what DriveClient reports. The tests cover listing with trashed files left out, a content update
 * with app properties, folder and file creation with preassigned ids, the change feed from a start
 * token, quota, download and batch delete, and a failure while network use is not allowed.
 */
package app.drive.sync

import android.accounts.Account
import android.content.Context
import org.robolectric.RuntimeEnvironment
import app.sync.errors.SyncIOException
import com.google.api.client.http.ByteArrayContent
import com.google.api.services.drive.model.File
import driveserver.DriveServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pdf.scanner.scannerapp.free.pdfscanner.drive.DriveServerRule
import pdf.scanner.scannerapp.free.pdfscanner.drive.seedDrive
import java.io.ByteArrayOutputStream

/** The app's Drive client against the Drive replacement server on a free local port. */
@RunWith(RobolectricTestRunner::class)
class DriveClientTest {
    @get:Rule
    val driveServer = DriveServerRule()
    private val context: Context = RuntimeEnvironment.getApplication()
    // A new account per test: DriveClient caches its Drive service per account name.
    private val account = Account("user${System.nanoTime()}@localhost", "com.google")

    @Test
    fun listsLiveFilesAndUpdatesContent() = runBlocking {
        val drive = seedDrive(driveServer.server, account.name)
        val folder = drive.files().create(File().setName("Origin").setMimeType(DriveServer.FOLDER_MIME)).execute()
        val page = drive.files().create(File().setName("p1.jpg").setParents(listOf(folder.id)),
            ByteArrayContent("image/jpeg", byteArrayOf(1, 2, 3))).execute()
        val trashed = drive.files().create(File().setName("old.jpg").setParents(listOf(folder.id)).setTrashed(true),
            ByteArrayContent("image/jpeg", byteArrayOf(9))).execute()

        val client = DriveClient(context, { account }, { true })
        // listChildren leaves out old.jpg because it is trashed. fetchLiveFileIds keeps only ids
        // that exist and are not trashed, so of the three it returns only the page.
        assertEquals(listOf(page.id), client.listChildren(folder.id).map { it.id })
        assertEquals(setOf(page.id), client.fetchLiveFileIds(setOf(page.id, trashed.id, "missing")))
        assertEquals(listOf("Origin"), client.fetchAllFolders().map { it.name })

        // Given an existing id, transferFile updates that file's name, content and sync3Type
        // property; the 4L passed to DriveMediaContent matches the four bytes the lambda yields.
        val updated = client.transferFile(page.id, "p1-v2.jpg",
            DriveMediaContent("p1-v2.jpg", 4L) { byteArrayOf(5, 6, 7, 8).inputStream() },
            mapOf("sync3Type" to "page"), null)!!
        assertEquals(4L, updated.sizeBytes)
        assertEquals("page", updated.appProperties["sync3Type"])
        val out = ByteArrayOutputStream()
        // Downloading through the raw service confirms the four new bytes replaced the original
        // three.
        drive.files().get(page.id).executeMediaAndDownloadTo(out)
        assertTrue(out.toByteArray().contentEquals(byteArrayOf(5, 6, 7, 8)))
    }

    @Test
    fun backsUpIntoAFolderRestoresThePageAndDeletesInABatch() = runBlocking {
        val client = DriveClient(context, { account }, { true })
        // The start token is taken before anything is created, so the change list below must
        // contain both the folder and the page.
        val token = client.startPageTokenContinuation()
        val folder = createFolderCoroutine("PDF Scanner", null, mapOf("sync3Type" to "root"), client)
        // The id is generated up front and handed to createFileCoroutine, so the page must come
        // back with that same id.
        val id = client.generateFileIdsContinuation(1).single()
        val page = createFileCoroutine("page.jpg", DriveMediaContent("page.jpg", 3L) { byteArrayOf(1, 2, 3).inputStream() },
            folder.id, id, mapOf("sync3Type" to "origin"), client)
        assertEquals(id, page.id)
        assertEquals("image/jpeg", page.mimeType)
        // Usage equals the single three-byte page; the folder adds nothing.
        assertEquals(3L, client.storageQuotaContinuation().quotaUsage)
        val changes = client.listChangeContinuation(token)
        assertEquals(setOf(folder.id, id), changes.list.map { it.fileId }.toSet())

        val restored = java.io.File(driveServer.dir.parentFile, "restore/page.jpg")
        // downloadFileCoroutine returns the number of bytes written, 3 here, and creates the file
        // under a restore directory next to the server's data directory.
        assertEquals(3L, downloadFileCoroutine(id, restored, client))
        assertTrue(restored.readBytes().contentEquals(byteArrayOf(1, 2, 3)))

        // Both ids are reported as completed, including gone, which was never created, so deleting
        // an absent id is not treated as a failure.
        val deleted = deleteBatchCoroutine(client, listOf(id, "gone"))
        assertEquals(setOf(id, "gone"), deleted.completedIds)
        assertTrue(client.listChildren(folder.id).isEmpty())
    }

    @Test(expected = SyncIOException::class)
    fun failureWithoutAllowedNetworkIsReportedAsNetworkUnavailable(): Unit = runBlocking {
        // With the server stopped and the network-allowed lambda answering false, the failed call
        // must surface as SyncIOException.
        driveServer.server.stop()
        DriveClient(context, { account }, { false }).listChildren("root")
    }
}
