/*
 * Checks the language choice in settings: picking DE must store "DE" under ps_lc, set
 * LocaleManager's current language, kill the process and start SplashActivity. The dialog's
 * listener exits the JVM, so a SecurityManager that refuses only exit is installed around the
 * click and removed in finally. The refused exit is the proof that the listener ran to its end.
 */
package pdf.scanner.scannerapp.free.pdfscanner.home.setting

import android.os.Process
import androidx.appcompat.app.AlertDialog
import app.language.AppPreferences
import app.language.LocaleManager
import app.theme.ThemeType
import java.security.Permission
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import pdf.scanner.scannerapp.free.pdfscanner.guide.SplashActivity

@RunWith(RobolectricTestRunner::class)
class LanguageChangeTest {

    /** LanguageDialogListener ends with exitProcess(0); this turns that exit into an exception so the JVM lives. */
    private class ExitTrap : SecurityManager() {
        /**
         * Every permission is allowed, so installing the trap changes nothing but exit.
         */
        override fun checkPermission(perm: Permission) {}
        override fun checkPermission(perm: Permission, context: Any?) {}
        /**
         * Throwing here makes System.exit fail with this exception instead of stopping the JVM
         * that runs the tests.
         */
        override fun checkExit(status: Int) = throw SecurityException("exit $status")
    }

    @Test
    fun choosingLanguageStoresItAndRestartsAtSplash() {
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        activity.showLanguageDialog()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The row clicked is DE's index in ThemeType.values(), the order this test expects the
        // dialog's list to follow.
        val index = ThemeType.values().indexOf(ThemeType.DE)

        @Suppress("DEPRECATION")
        System.setSecurityManager(ExitTrap())
        // exited becomes true only if the click reached the exit; finally removes the trap either
        // way.
        val exited = try {
            dialog.listView.performItemClick(null, index, index.toLong())
            false
        } catch (e: SecurityException) {
            true
        } finally {
            @Suppress("DEPRECATION")
            System.setSecurityManager(null)
        }

        assertTrue(exited)
        // ShadowProcess records killProcess calls, so this checks the process was killed before
        // the exit.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        assertEquals("DE", AppPreferences.getInstance(activity).prefs.getString("ps_lc", null))
        assertEquals(ThemeType.DE, LocaleManager.currentLanguage)
        assertEquals(SplashActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
