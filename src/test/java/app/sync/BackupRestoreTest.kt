package app.sync

import ai.file.model.AiFile
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.auth.DriveAuthHelper
import app.data.AccountCache
import app.data.FileDataRepo
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import driveserver.DriveServer
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs
import app.sync10.ResultStatus
import restore.RestoreItem

/** A document made through FileDataRepo is backed up to the Drive server, deleted here and restored with its pages. */
@RunWith(RobolectricTestRunner::class)
class BackupRestoreTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private lateinit var server: DriveServer

    @Before
    fun setUp() {
        server = DriveServer.start(0, tmp.newFolder("drive"))
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun backupDeleteRestore() = runBlocking {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        activity.getSharedPreferences("drive_server", 0).edit().putString("server_url", "http://localhost:${server.port()}/").commit()
        // A validated Wi-Fi network and free storage, which the sync gates ask for.
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
        ShadowStatFs.registerStats(activity.filesDir, 1_000_000, 500_000, 500_000)
        val client = GoogleSignIn.getClient(activity, GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build())
        val account = GoogleSignIn.getSignedInAccountFromIntent(client.signInIntent).result
        DriveAuthHelper.authorize(activity, account)
        AccountCache.getInstance(activity).saveAccount(account.email, account.id)

        val repo = FileDataRepo.getInstance(activity)
        repo.awaitInitialized()
        // A captured page: a page directory holding its raw image, copied into the new document.
        val page = AiFile().apply { dirPath = "capture"; fileName = "p1"; displayName = "page" }
        val picture = File(page.getRawImagePath(activity)).apply { parentFile!!.mkdirs() }
        picture.outputStream().use { Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val doc = repo.addFilesToFolder(activity, repo.rootFolder, arrayListOf(page), "Backup me")

        val backup = SyncManager.syncAndAwait(activity, SyncRunPolicy.forBackupRestore(backup = true, restore = false))
        assertEquals(ResultStatus.Success, backup.status)

        repo.deleteDocuments(activity, repo.rootFolder, listOf(doc), true)
        assertNull(repo.findDocumentById(doc.docId))

        val restored = SyncManager.startRestore(activity, RestoreItem(1L, doc.docUuid, doc.displayName, "", null, -1, true))
        assertEquals(ResultStatus.Success, (restored as app.sync10.SyncResult).status)
        repo.reloadFromDb(activity)
        val back = repo.rootFolder.aiDocumentList.firstOrNull { it.docUuid == doc.docUuid }
        assertNotNull(back)
        assertEquals(1, back!!.aiFileList.size)
        // The page's image came back from Drive with the bytes backed up.
        assertEquals(picture.length(), File(back.aiFileList[0].getRawImagePath(activity)).length())
    }
}
