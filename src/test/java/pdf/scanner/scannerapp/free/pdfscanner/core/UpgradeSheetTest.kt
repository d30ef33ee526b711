/*
 * Builds the update dialog directly from UpgradeDialogFactory for a sheet offering version 2.0,
 * clicks its update button, and checks the listener, the start request and the dialog closing. The
 * shared ConfigManager is set up by hand first; an UpgradeHelper subclass records the request
 * passed to onStartUpdate, and an AdController subclass returns that helper and does nothing when
 * asked to check.
 */
package pdf.scanner.scannerapp.free.pdfscanner.core

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.activity.ComponentActivity
import app.upgrade.SheetListener
import appconfig.ConfigOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.guide.EntranceCrashHandleActivity
import premium.upgrade.ConfigManager
import upgrade.AdController
import upgrade.UpgradeDialogFactory
import upgrade.UpgradeHelper
import upgrade.model.SheetConfig
import upgradecore.UpdateRequest

/** The in-app update sheet as the home screen builds it: the update button starts the update. */
@RunWith(RobolectricTestRunner::class)
class UpgradeSheetTest {

    @Test
    fun updateButtonStartsUpdateAndClosesSheet() {
        val activity = Robolectric.buildActivity(EntranceCrashHandleActivity::class.java).setup().get()
        val manager = ConfigManager.getInstance()
        manager.context = activity.applicationContext
        manager.options = ConfigOptions().also { it.dialogFactory = UpgradeDialogFactory() }
        // The singleton is filled and marked initialized by hand before any dialog reads it.
        manager.initialized = true

        var startRequest: UpdateRequest? = null
        var confirmed = false
        val helper = object : UpgradeHelper() {
            override fun onStartUpdate(activity: Activity, request: UpdateRequest) {
                startRequest = request
            }
        }
        val checker = object : AdController() {
            // Returning the same helper ties the checker to the object whose onStartUpdate records
            // the request.
            override fun createGateState(): UpgradeHelper = helper
            // Left empty so that nothing but the dialog under test runs a check.
            override fun checkUpgrade(activity: ComponentActivity) {}
        }
        val listener = object : SheetListener {
            override fun onOpen() {}
            override fun onClose() {}
            override fun onConfirmed() {
                confirmed = true
            }
        }

        val dialog = UpgradeDialogFactory().createDialog(
            activity, helper, SheetConfig(abGroup = "A", versionName = "2.0", versionCode = 2), 0, listener, checker
        )
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dialog.isShowing)
        // The title is "v " followed by the sheet's versionName.
        assertEquals("v 2.0", dialog.findViewById<TextView>(R.id.upgrade_title_id)!!.text.toString())

        dialog.findViewById<TextView>(R.id.upgrade_btn_id)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(confirmed)
        // The request must carry the helper's own upgrade info, compared with equals.
        assertEquals(helper.getUpgradeInfo(), startRequest!!.info)
        assertFalse(dialog.isShowing)
    }
}
