package pdf.scanner.scannerapp.free.pdfscanner.drive

import android.view.View
import app.clicklisteners.StoragePermissionDialog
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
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
        freshDeviceOn(server)
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun signInShowsAccountAndSignOutClearsIt() {
        val activity = signInFromSyncHome()
        val account = GoogleSignIn.getLastSignedInAccount(activity)!!
        assertEquals(account.email, AccountCache.getInstance(activity).getEmail())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.group_sync_account).visibility)

        activity.findViewById<View>(R.id.action_sync_logout).performClick()
        val dialog = ShadowDialog.getLatestDialog() as SyncLogoutDialog
        dialog.findViewById<View>(R.id.btnLogout)!!.performClick()
        idleUntil { AccountCache.getInstance(activity).getEmail().isNullOrEmpty() }
        assertNull(GoogleSignIn.getLastSignedInAccount(activity))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.group_sync_login).visibility)
    }

    @Test
    fun backupAndRestorePagesOpenForTheSignedInAccount() {
        val home = signInFromSyncHome()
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
    fun cleanOnRestorePageWithFullStorageOpensTheStoragePrompt() {
        signInFromSyncHome()
        val restore = Robolectric.buildActivity(SyncRestoreActivity::class.java).setup().get()
        // 40 KB free: below the 100 MB the sync needs.
        ShadowStatFs.registerStats(restore.filesDir, 1_000_000, 10, 10)
        restore.findViewById<View>(R.id.cv_clean).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is StoragePermissionDialog)
    }

    @Test
    fun backupPageClosesWithoutAccount() {
        // Created only: the screen finishes in onCreate, so the system never resumes it.
        val backup = Robolectric.buildActivity(SyncBackupActivity::class.java).create().get()
        assertTrue(backup.isFinishing)
    }
}
