package pdf.scanner.scannerapp.free.pdfscanner.utils.debug

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.iap.IapRepo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
        assertFalse(IapRepo.getInstance(activity).isSubscribed(true))
    }
}
