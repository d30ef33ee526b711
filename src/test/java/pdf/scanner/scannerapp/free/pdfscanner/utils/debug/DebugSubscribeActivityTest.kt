/*
 * Drives DebugSubscribeActivity's controls and checks their effect on the IapRepo singleton and on
 * the toasts they raise, read back through ShadowToast.
 */
package pdf.scanner.scannerapp.free.pdfscanner.utils.debug

import app.iap.IapRepo
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import android.widget.TextView
import org.junit.Assert.assertNotNull
import org.robolectric.shadows.ShadowToast
import pdf.scanner.scannerapp.free.pdfscanner.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DebugSubscribeActivityTest {

    @Test
    fun simulationSwitchTurnsOnTheDebugPurchaseControls() {
        val activity = Robolectric.buildActivity(DebugSubscribeActivity::class.java).setup().get()
        // The simulation flag starts off in a fresh activity, so the later true can only come from
        // the switch.
        assertFalse(IapRepo.getInstance(activity).isPbIod())

        // Setting isChecked, not clicking, is enough here: the change listener alone must update
        // IapRepo and enable scIsSub.
        activity.scIsDebugSub.isChecked = true

        assertTrue(IapRepo.getInstance(activity).isPbIod())
        assertTrue(activity.scIsSub.isEnabled)
    }

    @Test
    fun upgradeV2ShowsItsMessageToast() {
        val activity = Robolectric.buildActivity(DebugSubscribeActivity::class.java).setup().get()

        activity.findViewById<android.view.View>(R.id.bt_upgrade_v2).performClick()

        val toast = ShadowToast.getLatestToast()
        // The toast carries a custom view; only that its message text is non-null is checked.
        assertNotNull(toast.view!!.findViewById<TextView>(R.id.tv_name_empty).text)
    }
}
