/*
 * Drives the rate dialog from the PDF settings screen. Choosing five stars and pressing rate must
 * open the store page for this package, record the app as rated and close the dialog. A second
 * test checks that a recorded session is still visible to a newly built manager.
 */
package app.config2

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.StarCheckView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pdf.scanner.scannerapp.free.pdfscanner.home.setting.SettingPDFActivity

@RunWith(RobolectricTestRunner::class)
class RatePromptTest {

    @Test
    fun fiveStarsOpenTheStoreAndStopLaterPrompts() {
        val activity = Robolectric.buildActivity(SettingPDFActivity::class.java).setup().get()
        val manager = AppRateManager.getInstance(activity)

        manager.showRateDialog(activity)
        val dialog = ShadowDialog.getLatestDialog()
        val views = ArrayList<View>()
        collect(dialog.window!!.decorView, views)
        val stars = views.filterIsInstance<StarCheckView>()
        // The rate button is found as the clickable TextView that is still disabled, since no star
        // is chosen yet.
        val rate = views.filterIsInstance<TextView>().first { it.isClickable && !it.isEnabled }

        // The last StarCheckView in layout order is the fifth star.
        stars.last().performClick()
        rate.performClick()

        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The store link must end with id= followed by this app's package name.
        assertTrue(store.dataString!!.endsWith("id=" + activity.packageName))
        assertTrue(manager.getRatedCached())
        assertFalse(dialog.isShowing)
    }

    @Test
    fun sessionTriggerBitIsKeptAfterRestart() {
        val activity = Robolectric.buildActivity(SettingPDFActivity::class.java).setup().get()
        // Two separately built managers are used instead of the shared getInstance one, so the
        // second can only see the session through stored state.
        AppRateManager(activity.applicationContext).recordSession()

        val afterRestart = AppRateManager(activity.applicationContext)
        // 8 is the mask bit that the test name calls the session trigger.
        assertTrue((afterRestart.getMask() and 8) != 0)
    }

    /**
     * Walks depth first, each parent before its children, so views are collected in layout order.
     */
    private fun collect(view: View, out: MutableList<View>) {
        out.add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }
}
