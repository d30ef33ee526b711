/*
 * Drives the sync screens under Robolectric against the rule's Drive server and asserts what each
 * screen shows and which activity it starts. Most tests sign in first through signInFromSyncHome
 * and then click on the sync home that call returns. Started activities are popped from the
 * shadow's nextStartedActivity queue and built by hand, because Robolectric does not launch them
 * itself. The sign-out test checks that the account cache, GoogleSignIn's last account and the
 * engine's uiState all drop the account, and then that signing in again works in the same process.
 */
package pdf.scanner.scannerapp.free.pdfscanner.drive

import android.view.View
import app.data.AccountCache
import app.drive.dialog.SyncLogoutDialog
import app.sync.SyncManager
import app.sync12.HomeSyncDialog
import com.google.android.gms.auth.api.signin.GoogleSignIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import pdf.scanner.scannerapp.free.pdfscanner.R

/** The sync screens against the Drive replacement server: sign in and out, backup and restore pages. */
@RunWith(RobolectricTestRunner::class)
class SyncScreensTest {
    @get:Rule
    val drive = DriveServerRule()

    @Test
    fun signInShowsAccountAndSignOutClearsIt() {
        // The sync home returned by sign-in supplies the views and the context for the whole first
        // half of this test.
        val activity = signInFromSyncHome()
        // The !! fails the test at once if sign-in left no last account; its e-mail is the
        // reference value for every later e-mail check, including the one after signing in again.
        val account = GoogleSignIn.getLastSignedInAccount(activity)!!
        assertEquals(account.email, AccountCache.getInstance(activity).getEmail())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.group_sync_account).visibility)
        // This backup page is opened while the user is still signed in. It shows that sign-out
        // also finishes a page that is already open, not only pages opened later.
        val openBackup = Robolectric.buildActivity(SyncBackupActivity::class.java).setup().get()

        activity.findViewById<View>(R.id.action_sync_logout).performClick()
        // The cast fails with ClassCastException if the logout action showed any other dialog, so
        // it also checks the dialog's type.
        val dialog = ShadowDialog.getLatestDialog() as SyncLogoutDialog
        dialog.findViewById<View>(R.id.btnLogout)!!.performClick()
        // Sign-out finishes asynchronously, so the looper is idled until the cached e-mail is null
        // or empty before the following checks run.
        idleUntil { AccountCache.getInstance(activity).getEmail().isNullOrEmpty() }
        assertNull(GoogleSignIn.getLastSignedInAccount(activity))
        // The login group must be visible again, as the counterpart of the account group checked
        // before sign-out.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.group_sync_login).visibility)
        // The engine lets the account go: the open backup page closes, and one opened now closes at once.
        idleUntil { openBackup.isFinishing }
        // After the account is released, googleId in the engine's UI state for this context must
        // be null.
        assertNull(SyncManager.connectivityChannel.uiState(activity).value.googleId)
        // Only create() runs here, so isFinishing being true means the page finished itself inside
        // onCreate.
        assertTrue(Robolectric.buildActivity(SyncBackupActivity::class.java).create().get().isFinishing)

        // Signing in again in the same process shows the account's e-mail.
        val again = signInFromSyncHome()
        // The e-mail is compared with the one from the first sign-in, so a cache that sign-out
        // emptied and that was never refilled fails here.
        assertEquals(account.email, AccountCache.getInstance(again).getEmail())
        // The same e-mail must also reach the visible tv_sync_email text, not only the cache.
        assertEquals(account.email, again.findViewById<android.widget.TextView>(R.id.tv_sync_email).text.toString())
    }

    @Test
    fun backupAndRestorePagesOpenForTheSignedInAccount() {
        val home = signInFromSyncHome()
        home.findViewById<View>(R.id.action_sync_backup).performClick()
        // The click only records the start. nextStartedActivity pops that intent, so each later
        // call returns the next recorded start.
        val backupIntent = shadowOf(home).nextStartedActivity
        assertEquals(SyncBackupActivity::class.java.name, backupIntent.component!!.className)
        // The page is built from the recorded intent so that it receives whatever extras the sync
        // home put on it.
        val backup = Robolectric.buildActivity(SyncBackupActivity::class.java, backupIntent).setup().get()
        // Not finishing means the page accepted the signed-in account, unlike in
        // backupPageClosesWithoutAccount.
        assertFalse(backup.isFinishing)
        assertNotNull(backup.findViewById<View>(R.id.tv_back_up_now_des))

        home.findViewById<View>(R.id.action_sync_restore).performClick()
        val restoreIntent = shadowOf(home).nextStartedActivity
        val restore = Robolectric.buildActivity(SyncRestoreActivity::class.java, restoreIntent).setup().get()
        assertFalse(restore.isFinishing)
        // By the end of setup the restore page must have added a fragment under the tag
        // RESTORABLE.
        assertTrue(restore.supportFragmentManager.findFragmentByTag("RESTORABLE") != null)
    }

    @Test
    fun backupMethodPopupShowsTheChosenMethodsDescription() {
        signInFromSyncHome()
        // This page is built without an intent; the sign-in above is what keeps it open.
        val backup = Robolectric.buildActivity(SyncBackupActivity::class.java).setup().get()
        backup.findViewById<View>(R.id.action_backup_method).performClick()
        // The popup is found through the application's shadow as the latest PopupWindow shown, and
        // tvManualBackup is the entry picked in it.
        shadowOf(backup.application).latestPopupWindow.contentView.findViewById<View>(R.id.tvManualBackup).performClick()
        // Picking that entry must set the description to the sync_slow string.
        assertEquals(backup.getString(R.string.sync_slow), backup.tvBackupMethodDes.text.toString())
        // The page opened again reads the same description for the stored choice.
        val again = Robolectric.buildActivity(SyncBackupActivity::class.java).setup().get()
        // A new instance reads the stored choice, so equal texts show that the choice outlived the
        // first page.
        assertEquals(backup.tvBackupMethodDes.text.toString(), again.tvBackupMethodDes.text.toString())
    }

    @Test
    fun homeSyncIconWhileSignedOutOffersTheSyncHome() {
        // The controller is kept so that the main activity can be paused and stopped at the end of
        // the test.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        main.findViewById<View>(R.id.ivSync).performClick()
        // No one is signed in here, so tapping ivSync must show a HomeSyncDialog; the cast checks
        // that.
        val dialog = ShadowDialog.getLatestDialog() as HomeSyncDialog
        dialog.findViewById<View>(R.id.confirm)!!.performClick()
        assertEquals(SyncHomeActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // The confirm click must also dismiss the dialog, not just start the sync home.
        assertFalse(dialog.isShowing)
        // The sync home now covers home, which leaves the resumed state (and its account-signal dialog).
        controller.pause().stop()
    }

    @Test
    fun backupPageClosesWithoutAccount() {
        // Created only: the screen finishes in onCreate, so the system never resumes it.
        val backup = Robolectric.buildActivity(SyncBackupActivity::class.java).create().get()
        // This test signs in nowhere, so the page has no account when it is created.
        assertTrue(backup.isFinishing)
    }
}
