/*
 * Checks how the screens react to the sync engine's signals: a changed device account, a lost
 * network, Drive failures and a full Drive. Each test signs in, usually opens the backup page
 * through openBackupFrom, triggers one action and then idles the main looper until a toast, dialog
 * or text appears, since the engine answers asynchronously. An account change is simulated by
 * rewriting the gms_signin preferences. Drive failures are simulated either by pointing
 * drive_server at a path that answers "not found" or by restarting the server with a 1-byte size.
 */
package pdf.scanner.scannerapp.free.pdfscanner.drive

import android.net.ConnectivityManager
import android.text.format.Formatter
import android.view.View
import android.widget.TextView
import app.data.AccountCache
import app.drive.sync.DriveClient
import app.sync.SyncManager
import app.sync9.GoogleDriveService
import app.sync11.BackupRuntime
import app.sync12.HomeSyncDialog
import androidx.test.platform.app.InstrumentationRegistry
import driveserver.DriveServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.home.setting.SettingActivity

/** What the screens and the app do with the sync engine's signals: the account going away, the Drive quota. */
@RunWith(RobolectricTestRunner::class)
class SyncSignalsTest {
    /**
     * The full-Drive test assigns a new value to drive.server, so that field must stay writable on
     * the rule.
     */
    @get:Rule
    val drive = DriveServerRule()

    /**
     * JUnit runs this before every test, ahead of the sign-in that each test performs.
     */
    @Before
    fun dropSignals() {
        // The engine is one object for the JVM: an account signal of an earlier test is dropped.
        SyncManager.connectivityChannel.consumeSignal(null)
    }

    /** The device's Google account is now another one than the account the backup was authorized for. */
    private fun switchDeviceAccount() {
        // The account_email in the gms_signin preferences is set to other@localhost. commit()
        // writes it synchronously, so the very next click already sees the new account.
        RuntimeEnvironment.getApplication().getSharedPreferences("gms_signin", 0).edit()
            .putString("account_email", "other@localhost").commit()
    }

    /**
     * debugUnlimited travels as the EXTRA_DEBUG_UNLIMITED extra on the intent the sync home
     * started. It is false unless a test asks for true.
     */
    private fun openBackupFrom(home: SyncHomeActivity, debugUnlimited: Boolean = false): SyncBackupActivity {
        home.findViewById<View>(R.id.action_sync_backup).performClick()
        // The click records the start intent; putExtra returns that same Intent, so the extra is
        // carried on it.
        val intent = shadowOf(home).nextStartedActivity.putExtra(SyncBackupActivity.EXTRA_DEBUG_UNLIMITED, debugUnlimited)
        // The backup page covers the sync home, which stops listening while paused.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home)
        // windowFocusChanged(true) gives the page window focus after setup, as a page on screen
        // would have.
        return Robolectric.buildActivity(SyncBackupActivity::class.java, intent).setup().windowFocusChanged(true).get()
    }

    @Test
    fun settingsSyncNowWithTheAccountGoneOffersSignInAndTellsTheUser() {
        signInFromSyncHome()
        switchDeviceAccount()
        // Settings is built after the account switch and given window focus like a screen on
        // display.
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().windowFocusChanged(true).get()

        settings.findViewById<View>(R.id.btnRefresh).performClick()

        // Both signals must appear, the sign-in offer as a HomeSyncDialog and some toast, before
        // the toast text is checked.
        idleUntil { ShadowDialog.getLatestDialog() is HomeSyncDialog && ShadowToast.getTextOfLatestToast() != null }
        assertEquals(settings.getString(R.string.my_account_logout_title), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backupPageClosesWhenTheAccountGoes() {
        // The page opens while the authorized account is still the device account; the account
        // changes under it afterwards.
        val backup = openBackupFrom(signInFromSyncHome())
        switchDeviceAccount()

        // The backup click is what runs into the changed account, and the page must then finish
        // itself.
        backup.findViewById<View>(R.id.action_back_up).performClick()

        idleUntil { backup.isFinishing }
    }

    /** The texts of the app's toast views shown so far. */
    private fun toastTexts(): List<String> = shadowOf(RuntimeEnvironment.getApplication()).shownToasts.mapNotNull {
        // Custom-view toasts carry their text in R.id.textContent. mapNotNull drops toasts that
        // have no view or no such child.
        it.view?.findViewById<TextView>(R.id.textContent)?.text?.toString()
    }

    @Test
    fun turningBackupOnWithoutNetworkTellsTheUserTheSyncWaits() {
        val home = signInFromSyncHome()
        // The account cache's disabled flag is set to false before the page opens and reads it.
        AccountCache.getInstance(home).setDisabled(false)
        val backup = openBackupFrom(home)
        // The network goes inactive only after the page has opened, so the page loads normally and
        // only the switch click meets the missing network.
        shadowOf(backup.getSystemService(ConnectivityManager::class.java)).setDefaultNetworkActive(false)

        backup.findViewById<View>(R.id.sw_cloud_backup).performClick()

        // The wait ends once any custom toast shown so far carries network_fail_tip. The wait has
        // no other exit.
        idleUntil { backup.getString(R.string.network_fail_tip) in toastTexts() }
    }

    @Test
    fun backupNowEndsWithTheSummaryToast() {
        val home = signInFromSyncHome()
        // Exactly one document exists before the page opens.
        newDocument("Summary")
        val backup = openBackupFrom(home)

        backup.findViewById<View>(R.id.action_back_up).performClick()

        // The expected summary is str_sync_result_pull_failed formatted with "1", the count that
        // matches the single document made above.
        idleUntil { ShadowToast.getTextOfLatestToast() == backup.getString(R.string.str_sync_result_pull_failed, "1") }
    }

    @Test
    fun backupFailingOnDriveShowsTheFailureToast() {
        val home = signInFromSyncHome()
        // From now on Drive answers every request with "not found".
        home.getSharedPreferences("drive_server", 0).edit().putString("server_url", "http://localhost:${drive.server.port()}/gone/").commit()
        // Setting each field through reflection with a null target reaches static fields, so
        // cachedDrive and driveService are cleared. Anything built from the old server_url is
        // therefore dropped before the page opens.
        for ((owner, name) in listOf(GoogleDriveService::class.java to "cachedDrive", DriveClient::class.java to "driveService")) {
            owner.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        val backup = openBackupFrom(home)

        backup.findViewById<View>(R.id.action_back_up).performClick()

        // The failure must show up as a custom toast carrying sync_busy_notice.
        idleUntil { backup.getString(R.string.sync_busy_notice) in toastTexts() }
    }

    @Test
    fun backupRefusedForAFullDriveShowsStorageFull() {
        // A Drive of 1 byte: its quota reads as not full, the first upload is refused (403 storageQuotaExceeded).
        drive.server.stop()
        // The third argument is the 1-byte Drive size described above. Assigning drive.server
        // keeps the rule pointing at the server that is now running.
        drive.server = DriveServer.start(0, drive.dir, 1)
        // This runs for the new server before the document and the sign-in below.
        freshDeviceOn(drive.server)
        newDocument("Too big")
        val backup = openBackupFrom(signInFromSyncHome())

        backup.findViewById<View>(R.id.action_back_up).performClick()

        idleUntil { backup.tvBackUpNowDes.text == backup.getString(R.string.drive_storage_full_backup_blocked) }
        // Besides the text, the engine's UI state must flag driveStorageFull.
        assertTrue(SyncManager.connectivityChannel.uiState(backup).value.driveStorageFull)
    }

    @Test
    fun debugUnlimitedBackupPageKeepsItsQuotaWhenDriveAnswers() {
        val backup = openBackupFrom(signInFromSyncHome(), debugUnlimited = true)
        // The !! fails the test if no account name can be read for the page.
        val account = BackupRuntime.readAccountName(backup)!!
        // The looper idles until the engine's store holds a quota for that account, which means
        // Drive has answered.
        idleUntil { SyncManager.connectivityChannel.store.getQuota(backup, account) != null }
        // Five more rounds of looper idling, with 50 ms pauses, give the page time to apply the
        // answer after the quota lands in the store.
        repeat(5) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }

        val text = backup.findViewById<TextView>(R.id.tv_storage_size).text.toString()
        // 12 × 1024³ = 12,884,901,888 bytes, formatted by the platform Formatter. The shown size
        // must end with it even after Drive answered, and the text itself is the failure message.
        assertTrue(text, text.endsWith(Formatter.formatFileSize(backup, 12L * 1024 * 1024 * 1024)))
    }
}
