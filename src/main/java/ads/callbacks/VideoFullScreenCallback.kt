/*
 * Relays full-screen events of a shown rewarded ad to the wrapper's listener. Dismissal and show
 * failure take the same path: notify AdManager unless preloadDone, call onAdClosed, then destroy
 * the wrapper. After that isReady is false and show returns false. Impressions are only logged.
 */
package ads.callbacks

import admanager.AdManager
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import config.AdInfo
import logging.Log2

class VideoFullScreenCallback(
    val context: Context,
    val adWrapper: RewardedVideoAd2,
    val activity: FragmentActivity
) : FullScreenContentCallback() {

    override fun onAdClicked() {
        val wrapper = adWrapper
        val listener = wrapper.listener
        val adInfo = AdInfo("AM", "RV", wrapper.placementId)
        listener.onAdClicked(context, adInfo)
        val log = Log2.getInstance()
        log.d(wrapper.tag + ":onAdClicked")
    }

    override fun onAdDismissedFullScreenContent() {
        val log = Log2.getInstance()
        val wrapper = adWrapper
        log.d(wrapper.tag + ":onAdDismissedFullScreenContent")

        // Pairs with onFullScreenShowing in show, which is skipped under the same preloadDone
        // condition.
        if (!wrapper.preloadDone) {
            AdManager.getInstance().onFullScreenDismissed(context)
        }

        val listener = wrapper.listener
        listener.onAdClosed(context)

        // destroy runs after onAdClosed, so the listener sees the close while rewardedAd is still
        // set.
        wrapper.destroy(activity)
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        // The SDK error code and message are only logged. The listener gets onAdClosed and no
        // separate failure event.
        super.onAdFailedToShowFullScreenContent(adError)

        val log = Log2.getInstance()
        val wrapper = adWrapper
        val msg = wrapper.tag + ":onAdFailedToShowFullScreenContent:" + adError.code + " -> " + adError.message
        log.d(msg)

        if (!wrapper.preloadDone) {
            AdManager.getInstance().onFullScreenDismissed(context)
        }

        val listener = wrapper.listener
        listener.onAdClosed(context)

        wrapper.destroy(activity)
    }

    override fun onAdImpression() {
        val log = Log2.getInstance()
        log.d(adWrapper.tag + ":onAdImpression")
    }

    override fun onAdShowedFullScreenContent() {
        val log = Log2.getInstance()
        val wrapper = adWrapper
        log.d(wrapper.tag + ":onAdShowedFullScreenContent")

        val listener = wrapper.listener
        listener.onAdShown(context)
    }
}
