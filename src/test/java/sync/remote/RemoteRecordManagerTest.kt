package sync.remote

import android.accounts.Account
import android.content.Context
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.ByteArrayContent
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import driveserver.DriveServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Drive quota and used space of the signed-in account, read from the Drive replacement server. */
@RunWith(RobolectricTestRunner::class)
class RemoteRecordManagerTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var server: DriveServer
    private lateinit var context: Context
    private val account = Account("user${System.nanoTime()}@localhost", "com.google")

    @Before
    fun setUp() {
        server = DriveServer.start(0, tmp.newFolder("drive"))
        context = RuntimeEnvironment.getApplication()
        context.getSharedPreferences("drive_server", Context.MODE_PRIVATE).edit()
            .putString("server_url", server.rootUrl()).commit()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun usedBytesCountLiveFilesInAllAppFoldersAndQuotaComesFromDrive() = runBlocking {
        val drive = Drive.Builder(NetHttpTransport(), GsonFactory.getDefaultInstance()) {
            it.headers.authorization = "Bearer local-token:" + account.name
        }.setRootUrl(server.rootUrl()).setApplicationName("seed").build()
        fun folder(name: String, parent: String?) = drive.files().create(File().setName(name)
            .setMimeType(DriveServer.FOLDER_MIME).setParents(parent?.let { listOf(it) })).execute().id
        fun file(name: String, parent: String, size: Int, trashed: Boolean = false) = drive.files()
            .create(File().setName(name).setParents(listOf(parent)).setTrashed(trashed),
                ByteArrayContent("image/jpeg", ByteArray(size))).execute()
        val root = folder("PDF Scanner", null)
        val origin = folder("Origin", root)
        file("doc_meta", root, 3)
        file("p1.jpg", origin, 5)
        file("old.jpg", origin, 7, trashed = true)

        val credential = GoogleAccountCredential.usingOAuth2(context, listOf("https://www.googleapis.com/auth/drive.file"))
            .setSelectedAccount(account)
        val manager = RemoteRecordManager(context, "gid", { error("the Drive service is built by DriveClient") }, { credential })

        assertEquals(8L, manager.calculateUsedBytes())
        val quota = manager.fetchQuota()
        assertEquals(drive.about().get().setFields("storageQuota").execute().storageQuota.usage, quota.quotaUsage)
    }
}
