/*
 * Follows FileSizeDialog through the rewarded-ad path when no ad fills. Setup settles the billing
 * state, forces the remote sus flag on each fragment creation and stores a medium compression
 * choice, so the dialog preselects the remove-ad badge. Pressing watch-ad disables export while an
 * ad is awaited. Only after the main looper's clock passes the wait does the listener receive the
 * remembered choice, with the dialog dismissed and no purchase recorded.
 */
package pdfexport.sizedialog

import android.os.Looper
import android.view.View
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.data.AppSettings
import app.config2.ServerConfig
import app.iap.BackgroundJob
import app.iap.BillingTestSupport
import app.iap.IapRepo
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import iap.BadgeType
import pagesetup.CompressionLevel
import java.time.Duration

@OptIn(DelicateCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class FileSizeDialogRewardTest {

    @Test
    fun unfilledRewardedAdFallsBackToReportingTheRemoveAdChoice() {
        // Clears billing state left by other tests so IapRepo starts without purchases.
        BillingTestSupport.reset()
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Store answered (no purchases), badges switched on remotely, medium size picked before.
        val repo = IapRepo.getInstance(host)
        // BackgroundJob runs on the IO dispatcher; await blocks until it finishes, so the repo has
        // its store answer before the dialog reads it.
        BillingTestSupport.await(GlobalScope.launch(Dispatchers.IO) { BackgroundJob(repo).run() })
        // Remote config "is_sus" = 1 (the dialog reloads the config in onCreate).
        host.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
                // Runs after every fragment created in this manager; the false argument leaves
                // fragments nested inside them out.
                ServerConfig.getInstance().susEnabled = "1"
            }
        }, false)
        AppSettings.getInstance(host)!!.setFileSize(CompressionLevel.MEDIUM)

        val chosen = mutableListOf<Pair<CompressionLevel, BadgeType>>()
        val dialog = FileSizeDialog().apply {
            // Label and size pairs the dialog offers as choices.
            pdfFileSizeString = listOf("1 MB" to 10_000f, "500 KB" to 5_000f, "200 KB" to 2_000f)
            listener = object : FileSizeDialog.SizeSelectListener {
                override fun onSelected(compression: CompressionLevel, sizeKb: BadgeType) {
                    chosen += compression to sizeKb
                }
            }
        }
        dialog.show(host.supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
        // The remove-ad badge is selected on open, given the stored medium size and no purchases.
        assertEquals(BadgeType.REMOVE_AD, dialog.sizeAdapter!!.selectedBadge)

        // "Watch an ad": the rewarded stand-in ends in no-fill, so the buttons wait for the ad.
        dialog.watchAdButton!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.adLoader.isAdAvailable())
        // While the ad is awaited, export stays disabled, cancel remains visible and no choice has
        // been reported yet.
        assertFalse(dialog.exportButton!!.isEnabled)
        assertEquals(View.VISIBLE, dialog.cancelButton!!.visibility)
        assertTrue(chosen.isEmpty())

        // After the timeout, with no rewarded, splash or interstitial ad, the choice is reported anyway.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
        // idleFor advances the main looper's clock by seven seconds, running the delayed timeout;
        // the listener then gets the medium level stored earlier with the remove-ad badge, exactly
        // once.
        assertEquals(listOf(CompressionLevel.MEDIUM to BadgeType.REMOVE_AD), chosen)
        // The dialog is gone: either no longer added or its window no longer showing.
        assertFalse(dialog.isAdded && dialog.dialog?.isShowing == true)
        // The fallback records neither a subscription nor a paid purchase.
        assertFalse(repo.isSubscribed(true) || repo.isPaidPurchase)
    }
}
