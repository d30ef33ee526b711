package pdf.scanner.scannerapp.free.pdfscanner.drive

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import app.data.AccountCache
import app.drive.dialog.SyncLogoutDialog
import com.google.android.gms.auth.api.signin.GoogleSignIn
import driveserver.DriveServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs
import pdf.scanner.scannerapp.free.pdfscanner.R

/** The sync screens against the Drive replacement server: sign in and out, backup and restore pages. */
@RunWith(RobolectricTestRunner::class)
class SyncScreensTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private lateinit var server: DriveServer

    @Before
    fun startServer() {
        server = DriveServer.start(0, tmp.newFolder("drive"))
        RuntimeEnvironment.getApplication().getSharedPreferences("drive_server", 0).edit()
            .putString("server_url", "http://localhost:${server.port()}/").commit()
        // A validated Wi-Fi network and free storage, which the sync gates ask for.
        val app = RuntimeEnvironment.getApplication()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
        ShadowStatFs.registerStats(app.filesDir, 1_000_000, 500_000, 500_000)
    }

    @After
    fun stopServer() = server.stop()

    private fun signIn(): SyncHomeActivity {
        val activity = Robolectric.buildActivity(SyncHomeActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.action_sync_login).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent())
        // Drive access is asked for next; the stand-in grants it at once.
        shadowOf(activity).nextStartedActivityForResult?.let {
            shadowOf(activity).receiveResult(it.intent, Activity.RESULT_OK, Intent())
        }
        repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }
        return activity
    }

    @Test
    fun signInShowsAccountAndSignOutClearsIt() {
        val activity = signIn()
        val email = GoogleSignIn.getLastSignedInAccount(activity)!!.email
        assertEquals(email, AccountCache.getInstance(activity).getEmail())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.group_sync_account).visibility)

        activity.findViewById<View>(R.id.action_sync_logout).performClick()
        val dialog = ShadowDialog.getLatestDialog() as SyncLogoutDialog
        dialog.findViewById<View>(R.id.btnLogout)!!.performClick()
        repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }
        assertNull(GoogleSignIn.getLastSignedInAccount(activity))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.group_sync_login).visibility)
    }

    @Test
    fun backupAndRestorePagesOpenForTheSignedInAccount() {
        val home = signIn()
        home.findViewById<View>(R.id.action_sync_backup).performClick()
        val backupIntent = shadowOf(home).nextStartedActivity
        assertEquals(SyncBackupActivity::class.java.name, backupIntent.component!!.className)
        val backup = Robolectric.buildActivity(SyncBackupActivity::class.java, backupIntent).setup().get()
        assertFalse(backup.isFinishing)
        assertNotNull(backup.findViewById<View>(R.id.tv_back_up_now_des))

        home.findViewById<View>(R.id.action_sync_restore).performClick()
        val restoreIntent = shadowOf(home).nextStartedActivity
        val restore = Robolectric.buildActivity(SyncRestoreActivity::class.java, restoreIntent).setup().get()
        assertFalse(restore.isFinishing)
        assertTrue(restore.supportFragmentManager.findFragmentByTag("RESTORABLE") != null)
    }

    @Test
    fun backupPageClosesWithoutAccount() {
        // Created only: the screen finishes in onCreate, so the system never resumes it.
        val backup = Robolectric.buildActivity(SyncBackupActivity::class.java).create().get()
        assertTrue(backup.isFinishing)
    }
}
