package app.sync9

import android.app.Activity
import android.content.Context
import app.auth.DriveAuthHelper
import app.data.AccountCache
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.api.client.http.ByteArrayContent
import com.google.api.services.drive.model.File
import driveserver.DriveServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The Drive repository of the signed-in account, built by the factory against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class SyncRepositoryFactoryTest {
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
    fun usedBytesOfStoredAccountThenSignOutMakesAccountUnavailable() = runBlocking {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.getSharedPreferences("drive_server", Context.MODE_PRIVATE).edit()
            .putString("server_url", server.rootUrl()).commit()
        val client = GoogleSignIn.getClient(activity, GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build())
        val account = GoogleSignIn.getSignedInAccountFromIntent(client.signInIntent).result
        DriveAuthHelper.authorize(activity, account)
        AccountCache.getInstance(activity).saveAccount(account.email, account.id)

        val drive = GoogleDriveService.get(activity)
        val folder = drive.files().create(File().setName("PDF Scanner").setMimeType(DriveServer.FOLDER_MIME)).execute().id
        drive.files().create(File().setName("p1.jpg").setParents(listOf(folder)), ByteArrayContent("image/jpeg", ByteArray(11))).execute()

        assertEquals(11L, SyncRepositoryFactory.createRepository(activity, account.id).calculateUsedBytes())

        DriveAuthHelper.signOut(activity)
        assertThrows(app.sync.errors.AccountUnavailableException::class.java) {
            GoogleDriveService.getGoogleAccountCredential(activity)
        }
        Unit
    }
}
