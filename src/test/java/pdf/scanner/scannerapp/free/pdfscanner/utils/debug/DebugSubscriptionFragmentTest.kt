/*
 * Hosts DebugSubscriptionFragment in a bare FragmentActivity and checks its debug controls. The
 * discount switch flips DebugPrefs.isDctEnabled without marking the app subscribed, and each of
 * three buttons raises a toast. Each test commits the fragment synchronously and drains the main
 * looper before touching views. ShadowToast's latest toast changes with every click, so each check
 * reads it right after its own click.
 */
package pdf.scanner.scannerapp.free.pdfscanner.utils.debug

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.iap.IapRepo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import android.widget.TextView
import org.junit.Assert.assertNotNull
import org.robolectric.shadows.ShadowToast
import pdf.scanner.scannerapp.free.pdfscanner.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DebugSubscriptionFragmentTest {

    @Test
    fun showDiscountSwitchChangesTheDebugFlagAndLeavesTheAppUnpaid() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = DebugSubscriptionFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        val before = DebugPrefs.getInstance(activity).isDctEnabled()

        fragment.scIsShowDiscount.performClick()

        assertEquals(!before, DebugPrefs.getInstance(activity).isDctEnabled())
        // isSubscribed(true) stays false: the discount switch changes only the debug flag, not the
        // purchase state.
        assertFalse(IapRepo.getInstance(activity).isSubscribed(true))
    }

    @Test
    fun proToastButtonsShowTheirToasts() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = DebugSubscriptionFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        fragment.requireView().findViewById<android.view.View>(R.id.bt_debug_pro_toast2).performClick()
        val message = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tv_name_empty)
        assertEquals(activity.getString(R.string.debug_pro_toast_text), message.text.toString())
        // The custom toast sits at a vertical offset equal to default_gap_48, truncated to whole
        // pixels.
        assertEquals(activity.resources.getDimension(R.dimen.default_gap_48).toInt(), ShadowToast.getLatestToast().yOffset)

        fragment.requireView().findViewById<android.view.View>(R.id.bt_debug_pro_toast).performClick()
        // This toast uses a different layout, so its text is in message_text rather than
        // tv_name_empty.
        val info = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.message_text)
        assertEquals("You are a Pro user now", info.text.toString())

        // The sub-action toast has no fixed text to compare, so the shown count is taken before
        // and after the click to prove exactly one toast appeared.
        val shown = ShadowToast.shownToastCount()
        fragment.requireView().findViewById<android.view.View>(R.id.bt_debug_sub_action).performClick()
        assertEquals(shown + 1, ShadowToast.shownToastCount())
        assertNotNull(ShadowToast.getLatestToast().view)
    }
}
