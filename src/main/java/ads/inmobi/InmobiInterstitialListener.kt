/*
 * Passes InMobi interstitial SDK events on to the AdEventListener held by
 * InmobiInterstitialAdapter. Each handler logs under adapter.tag, and the handlers that matter
 * forward to adapter.callback, skipping the call when it is null. The callback is read when the
 * event arrives, so it is whatever the adapter holds at that moment. Fetch failures and load
 * failures both become onAdLoadFailed, and a display failure and a dismissal both become
 * onAdClosed.
 */
package ads.inmobi

import adconfig.AdSourceInfo
import aderror.AdError2
import adlog.AdLogger
import android.content.Context
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener

/**
 * context is the application context that loadAdInternal passes, and every forwarded callback
 * receives it.
 */
class InmobiInterstitialListener(
    val context: Context,
    val adapter: InmobiInterstitialAdapter
) : InterstitialAdEventListener() {
    override fun onAdDisplayed(ad: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
        AdLogger.getInstance().log("${adapter.tag}:onAdDisplayed")
        if (adapter.callback != null) adapter.callback!!.onAdShown(context)
    }

    override fun onAdDisplayFailed(ad: InMobiInterstitial) {
        AdLogger.getInstance().log("${adapter.tag}:onAdDisplayFailed")
        // A failed display is reported as onAdClosed, not as an error, so the caller sees the same
        // close event it gets after a dismissal.
        if (adapter.callback != null) adapter.callback!!.onAdClosed(context)
    }

    override fun onAdLoadSucceeded(ad: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
        AdLogger.getInstance().log("${adapter.tag}:onAdLoadSucceeded")
        // Passes null as the second argument and builds the source info from placementId when the
        // event arrives.
        if (adapter.callback != null) adapter.callback!!.onAdLoaded(
            context, null,
            AdSourceInfo("IM", "RV", adapter.placementId)
        )
    }

    override fun onAdClicked(inMobiInterstitial: InMobiInterstitial, map: Map<Any, Any>) {
        AdLogger.getInstance().log("${adapter.tag}:onAdClicked")
        if (adapter.callback != null) adapter.callback!!.onAdClicked(
            context,
            AdSourceInfo("IM", "RV", adapter.placementId)
        )
    }

    /**
     * Fetch success is only logged; the loaded signal comes from onAdLoadSucceeded.
     */
    override fun onAdFetchSuccessful(ad: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
        AdLogger.getInstance().log("${adapter.tag}:onAdFetchSuccessful")
    }

    override fun onAdFetchFailed(ad: InMobiInterstitial, s: InMobiAdRequestStatus) {
        // The message joins tag, status code and status message, so a code C with text T gives
        // "InmobiVideo:onAdFetchFailed, errorCode: C T".
        val errorMessage = adapter.tag + ":onAdFetchFailed, errorCode: " + s.statusCode + " " + s.message
        if (adapter.callback != null) adapter.callback!!.onAdLoadFailed(
            context,
            AdError2(errorMessage, 1)
        )
        AdLogger.getInstance().log(errorMessage)
    }

    override fun onAdLoadFailed(inMobiInterstitial: InMobiInterstitial, s: InMobiAdRequestStatus) {
        // Uses the same message shape and the same onAdLoadFailed target as a fetch failure, so
        // only the message text shows which stage failed.
        val errorMessage = adapter.tag + ":onAdLoadFailed, errorCode: " + s.statusCode + " " + s.message
        if (adapter.callback != null) adapter.callback!!.onAdLoadFailed(
            context,
            AdError2(errorMessage, 1)
        )
        AdLogger.getInstance().log(errorMessage)
    }

    override fun onAdWillDisplay(ad: InMobiInterstitial) {
        AdLogger.getInstance().log("${adapter.tag}:onAdWillDisplay")
    }

    override fun onAdDismissed(ad: InMobiInterstitial) {
        AdLogger.getInstance().log("${adapter.tag}:onAdDismissed")
        if (adapter.callback != null) adapter.callback!!.onAdClosed(context)
    }

    override fun onUserLeftApplication(ad: InMobiInterstitial) {
        AdLogger.getInstance().log("${adapter.tag}:onUserLeftApplication")
    }

    override fun onRewardsUnlocked(inMobiInterstitial: InMobiInterstitial, map: Map<Any, Any>) {
        AdLogger.getInstance().log("${adapter.tag}:onRewardsUnlocked")
        // Only this handler reports a reward; the reward map is not passed on.
        if (adapter.callback != null) adapter.callback!!.onRewarded(context)
    }

}
