package pdf.scanner.scannerapp.free.pdfscanner.drive

import ai.file.model.AiDocument
import ai.file.model.AiFile
import ai.file.model.MelbeNo
import android.app.Activity
import android.graphics.Bitmap
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import app.data.AccountCache
import app.data.FileDataRepo
import app.data.resetDocumentSingletons
import app.sync.SyncManager
import app.auth.DriveAuthHelper
import app.sync9.GoogleDriveService
import app.drive.sync.DriveClient
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import driveserver.DriveServer
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.junit.rules.TemporaryFolder
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.drive.sync3.db.SyncDatabase

/** Helpers the sync screen tests share: a fresh device on Wi-Fi with free storage, signing in from the sync home. */

/** A Drive replacement server on a free port for each test, in a fresh folder [dir], with the device reset on it. */
class DriveServerRule : ExternalResource() {
    private val tmp = TemporaryFolder()
    lateinit var server: DriveServer
    lateinit var dir: File

    override fun before() {
        tmp.create()
        dir = tmp.newFolder("drive")
        server = DriveServer.start(0, dir)
        freshDeviceOn(server)
    }

    override fun after() {
        server.stop()
        tmp.delete()
    }
}

/**
 * Points the app at [server], gives it a validated Wi-Fi network and free storage, and drops the account and sync
 * database singletons a previous test of the class left, so the device starts without an account. [dropSyncRecords]
 * also drops the sync records (a second device of a signed-in account).
 */
internal fun freshDeviceOn(server: DriveServer, dropSyncRecords: Boolean = false) {
    val app = RuntimeEnvironment.getApplication()
    app.getSharedPreferences("drive_server", 0).edit().putString("server_url", "http://localhost:${server.port()}/").commit()
    val connectivity = app.getSystemService(ConnectivityManager::class.java)
    val wifi = ShadowNetworkCapabilities.newInstance()
    shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
    shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
    ShadowStatFs.registerStats(app.filesDir, 1_000_000, 500_000, 500_000)
    // The Drive services are cached per account with the server URL of the test that built them.
    val singletons = listOf(AccountCache::class.java to "instance", SyncDatabase::class.java to "instance",
        GoogleDriveService::class.java to "cachedDrive", DriveClient::class.java to "driveService")
    for ((owner, name) in singletons) {
        val field = owner.getDeclaredField(name).apply { isAccessible = true }
        (field.get(null) as? SyncDatabase)?.close()
        field.set(null, null)
    }
    if (dropSyncRecords) app.deleteDatabase("sync_db")
    resetDocumentSingletons()
    // What the app's first screen does on start (startUiSync): the engine reads the (absent) account.
    runBlocking { SyncManager.refreshSyncState(app) }
}

/** Signs in through the sign-in stand-in without a screen, grants Drive access and stores the account as the app does. */
internal fun signInWithoutScreen(activity: Activity): GoogleSignInAccount {
    val client = GoogleSignIn.getClient(activity, GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build())
    val account = GoogleSignIn.getSignedInAccountFromIntent(client.signInIntent).result
    DriveAuthHelper.authorize(activity, account)
    AccountCache.getInstance(activity).saveAccount(account.email, account.id)
    return account
}

/** A Drive client of [accountName] on [server], for what another device put on Drive. */
internal fun seedDrive(server: DriveServer, accountName: String): Drive =
    Drive.Builder(NetHttpTransport(), GsonFactory.getDefaultInstance()) {
        it.headers.authorization = "Bearer local-token:" + accountName
    }.setRootUrl(server.rootUrl()).setApplicationName("seed").build()

/** Waits up to 10 s for [check], letting the main looper run. */
internal fun idleUntil(check: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!check()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        ShadowLooper.idleMainLooper()
        Thread.sleep(50)
    }
}

/** Signs in from the sync home's button; the stand-in answers the sign-in and the Drive access at once. */
internal fun signInFromSyncHome(): SyncHomeActivity {
    val activity = Robolectric.buildActivity(SyncHomeActivity::class.java).setup().get()
    activity.findViewById<View>(R.id.action_sync_login).performClick()
    val request = shadowOf(activity).nextStartedActivityForResult
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent())
    shadowOf(activity).nextStartedActivityForResult?.let {
        shadowOf(activity).receiveResult(it.intent, Activity.RESULT_OK, Intent())
    }
    // Signed in once the first sync of the login has ended and the engine holds the account.
    idleUntil {
        !activity.isBusy() && !SyncManager.connectivityChannel.uiState(activity).value.googleId.isNullOrBlank()
    }
    return activity
}

/** The names of the files the Drive server keeps (all accounts). */
internal fun driveFileNames(driveDir: File): List<String> =
    driveDir.walkTopDown().filter { it.isFile && it.parentFile?.name == "meta" }
        .mapNotNull { Regex("\"name\"\\s*:\\s*\"([^\"]*)\"").find(it.readText())?.groupValues?.get(1) }.toList()

/** A one-page document made in [folder], the app's root folder by default (the page a 40x60 JPEG). */
internal fun newDocument(name: String, folder: MelbeNo? = null): AiDocument {
    val app = RuntimeEnvironment.getApplication()
    val repo = FileDataRepo.getInstance(app)
    val page = AiFile().apply { dirPath = "capture"; fileName = "p_$name"; displayName = "page" }
    File(page.getRawImagePath(app)).apply { parentFile!!.mkdirs() }.outputStream().use {
        Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
    }
    return runBlocking { repo.awaitInitialized(); repo.addFilesToFolder(app, folder ?: repo.rootFolder, arrayListOf(page), name) }
}
