/*
 * Seeds a Drive account on the server held by DriveServerRule with an app folder tree, then checks
 * RemoteRecordManager's two readings. One is the used bytes it sums from the files; the other is
 * the quota it fetches. The expected quota usage is read from the same server, so the test fixes
 * no number for it.
 */
package sync.remote

import android.accounts.Account
import android.content.Context
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.ByteArrayContent
import com.google.api.services.drive.model.File
import driveserver.DriveServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pdf.scanner.scannerapp.free.pdfscanner.drive.DriveServerRule
import pdf.scanner.scannerapp.free.pdfscanner.drive.seedDrive

/** Drive quota and used space of the signed-in account, read from the Drive replacement server. */
@RunWith(RobolectricTestRunner::class)
class RemoteRecordManagerTest {
    @get:Rule
    val driveServer = DriveServerRule()
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * nanoTime makes the account name unique per run, so data seeded for another account does not
     * mix in.
     */
    private val account = Account("user${System.nanoTime()}@localhost", "com.google")

    @Test
    fun usedBytesCountLiveFilesInAllAppFoldersAndQuotaComesFromDrive() = runBlocking {
        val drive = seedDrive(driveServer.server, account.name)
        // Local helpers create a folder and return its id, or create a file of size zero bytes
        // under a parent, optionally trashed.
        fun folder(name: String, parent: String?) = drive.files().create(File().setName(name)
            .setMimeType(DriveServer.FOLDER_MIME).setParents(parent?.let { listOf(it) })).execute().id
        fun file(name: String, parent: String, size: Int, trashed: Boolean = false) = drive.files()
            .create(File().setName(name).setParents(listOf(parent)).setTrashed(trashed),
                ByteArrayContent("image/jpeg", ByteArray(size))).execute()
        val root = folder("PDF Scanner", null)
        val origin = folder("Origin", root)
        file("doc_meta", root, 3)
        file("p1.jpg", origin, 5)
        // Worked sizes: 3 bytes in the root plus 5 in Origin give 8; the trashed 7-byte file is
        // left out of the count.
        file("old.jpg", origin, 7, trashed = true)

        val credential = GoogleAccountCredential.usingOAuth2(context, listOf("https://www.googleapis.com/auth/drive.file"))
            .setSelectedAccount(account)
        // The service-builder argument throws if called, so the manager has to reach Drive through
        // the credential supplier.
        val manager = RemoteRecordManager(context, "gid", { error("the Drive service is built by DriveClient") }, { credential })

        assertEquals(8L, manager.calculateUsedBytes())
        val quota = manager.fetchQuota()
        assertEquals(drive.about().get().setFields("storageQuota").execute().storageQuota.usage, quota.quotaUsage)
    }
}
