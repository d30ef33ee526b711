/*
 * Opens the backup, home and restore screens after a sign-in on a fresh Drive server, and checks
 * the dialog each action opens and the setting it leaves behind. The rule starts the server and
 * resets the device before each test, and signIn then signs in from the sync home, so every test
 * starts with an account.
 */
package pdf.scanner.scannerapp.free.pdfscanner.drive

import android.view.View
import app.clicklisteners.StoragePermissionDialog
import app.data.AccountCache
import app.drive.dialog.SyncBackupDialog
import app.sync12.SyncEnableDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import pdf.scanner.scannerapp.free.pdfscanner.R

/** The sync dialogs the backup and restore pages open. */
@RunWith(RobolectricTestRunner::class)
class SyncDialogsTest {
    @get:Rule
    val drive = DriveServerRule()

    @Before
    fun signIn() {
        signInFromSyncHome()
    }

    @Test
    fun turningCloudBackupOffAsksFirst() {
        val backup = Robolectric.buildActivity(SyncBackupActivity::class.java).setup().get()
        backup.findViewById<View>(R.id.sw_cloud_backup).performClick()
        val dialog = ShadowDialog.getLatestDialog() as SyncBackupDialog
        // Backup stays on while the dialog is open; only the answer changes it.
        assertTrue(AccountCache.getInstance(backup).isBackupEnabled())
        // Clicking btnBackupCancel is what turns backup off and hides the back-up action.
        dialog.findViewById<View>(R.id.btnBackupCancel)!!.performClick()
        assertFalse(AccountCache.getInstance(backup).isBackupEnabled())
        assertEquals(View.GONE, backup.findViewById<View>(R.id.action_back_up).visibility)
    }

    @Test
    fun enablingSyncFromTheHomePromptTurnsBackupOn() {
        val cache = AccountCache.getInstance(RuntimeEnvironment.getApplication())
        // Set before the home screen opens, so that tapping ivSync brings up SyncEnableDialog.
        cache.setDisabled(false)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.ivSync).performClick()
        val dialog = ShadowDialog.getLatestDialog() as SyncEnableDialog
        dialog.findViewById<View>(R.id.okItem)!!.performClick()
        assertTrue(cache.isBackupEnabled())
    }

    @Test
    fun cleanWithFullLocalStorageOpensTheStoragePrompt() {
        val restore = Robolectric.buildActivity(SyncRestoreActivity::class.java).setup().get()
        // 40 KB free: below the 100 MB the sync needs.
        ShadowStatFs.registerStats(restore.filesDir, 1_000_000, 10, 10)
        restore.findViewById<View>(R.id.cv_clean).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is StoragePermissionDialog)
    }
}
