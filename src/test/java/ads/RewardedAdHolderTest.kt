/*
 * Checks under Robolectric that the shared rewarded-ad holder is neither loading nor holding an ad
 * once a load request has run its course, and that show then refuses and never reports a reward.
 */
package ads

import android.app.Application
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import app.ads.AdHolderHelper
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RewardedAdHolderTest {

    @Test
    fun unfilledRewardedAdIsNotShownAndNotRewarded() {
        val holder = AdHolderHelper.getInstance()
        holder.load(RuntimeEnvironment.getApplication(), "request")
        // Idling the main looper runs the callbacks the load posted, so the load has finished
        // before isLoading is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(holder.isLoading)
        assertFalse(holder.isAdAvailable())
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        var rewarded: Boolean? = null
        assertFalse(holder.show(activity, object : RewardedAdHolder.RewardedListener {
            override fun onResult(success: Boolean) { rewarded = success }
        }))
        // rewarded stays null if the listener is never called, or holds false; only a true result
        // fails the test.
        assertFalse(rewarded == true)
    }
}
