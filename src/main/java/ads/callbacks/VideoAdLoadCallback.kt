/*
 * Receives the AdMob load result for a RewardedVideoAd2. On success it stores the ad in the
 * wrapper, attaches the full-screen callback and a paid-event handler, and reports onAdLoaded with
 * an AdInfo. On failure it reports a MediationError built from the SDK code and message. The
 * wrapper's listener must already be set by load.
 */
package ads.callbacks

import android.content.Context
import android.os.Build
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import config.AdInfo
import errors.MediationError
import logging.Log2

public final class VideoAdLoadCallback(
    val adWrapper: RewardedVideoAd2,
    val fullScreenCallback: VideoFullScreenCallback,
    val context: Context
) : RewardedAdLoadCallback() {

    override fun onAdLoaded(rewardedAd: RewardedAd) {
        val version = Build.VERSION.SDK_INT
        // Immersive mode is requested only on API level 35 and above.
        if (version >= 35) {
            rewardedAd.setImmersiveMode(true)
        }

        val wrapper = adWrapper
        // The ad is stored first, so isReady is already true when the listener hears about the
        // load.
        wrapper.rewardedAd = rewardedAd

        val callback = fullScreenCallback
        rewardedAd.setFullScreenContentCallback(callback)

        val log = Log2.getInstance()
        val msg = wrapper.tag + ":onAdLoaded"
        log.d(msg)

        val listener = wrapper.listener
        val adInfo = AdInfo("AM", "RV", wrapper.placementId)
        listener.onAdLoaded(context, null, adInfo)

        if (wrapper.rewardedAd != null) {
            wrapper.rewardedAd!!.setOnPaidEventListener(RewardedPaidEventHandler(context, wrapper))
        }
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        super.onAdFailedToLoad(loadAdError)

        val log = Log2.getInstance()
        val wrapper = adWrapper
        val code = loadAdError.code
        val message = loadAdError.message
        val msg = wrapper.tag + ":onAdFailedToLoad:" + code + " -> " + message
        log.d(msg)

        val listener = wrapper.listener
        val adError = MediationError(wrapper.tag + ":onAdFailedToLoad errorCode:" + code + " -> " + message, 1)
        listener.onAdLoadFailed(context, adError)
    }
}
