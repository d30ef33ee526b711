/*
 * Wraps one AdMob rewarded ad for the mediation layer. load reads options from the request's
 * extras Bundle, keeps the listener and config, and calls AdmobProvider.initialize with an
 * AdLoadHandler. VideoAdLoadCallback later stores the loaded ad in rewardedAd.
 * VideoFullScreenCallback reports show events and calls destroy, which clears rewardedAd again.
 * isReady and show both depend on rewardedAd being set. load must run before any callback fires,
 * because listener and adConfig are lateinit.
 */
package ads.callbacks

import admanager.AdManager
import app.ads3.AdmobProvider
import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.ads.rewarded.RewardedAd
import config.AdConfig
import config.AdRequest2
import errors.MediationError
import events.AdEvents.AdEventListener
import logging.Log2
import mediation.AdVideo
import mediation.MediationAd.AdLoadListener

class RewardedVideoAd2 : AdVideo() {
    var childDirected: Boolean = false

    lateinit var listener: AdEventListener

    var rewardedAd: RewardedAd? = null

    lateinit var adConfig: AdConfig

    var commonConfig: String? = null

    val tag: String = "AdManagerVideo"

    /**
     * When false, show and the dismissal callbacks tell AdManager about the full-screen state.
     */
    var preloadDone: Boolean = false

    var skipInit: Boolean = false

    var placementId: String = ""

    override fun destroy(activity: Activity?) {
        // runCatching swallows any failure, so destroy never throws. Detaching the callback stops
        // a dropped ad from calling back into this wrapper.
        runCatching {
            val ad = rewardedAd
            if (ad != null) {
                ad.setFullScreenContentCallback(null)
            }
            rewardedAd = null
            Log2.getInstance().d(tag + ":destroy")
        }
    }

    override fun getDescription(): String {
        val sb = StringBuilder()
        sb.append(tag)
        sb.append('@')
        sb.append(placementId)
        return sb.toString()
    }

    override fun load(
        context: Activity?,
        adRequest: AdRequest2?,
        loadListener: AdLoadListener?
    ) {
        Log2.getInstance().d(tag + ":load")

        // context, request, config and listener must all be non-null. If any is missing, control
        // falls through to the error path below.
        if (context != null && adRequest != null) {
            val basicInfo = adRequest.config
            if (basicInfo != null && loadListener != null) {
                val eventListener = loadListener as AdEventListener
                listener = eventListener
                adConfig = basicInfo

                val bundle = basicInfo.extras as Bundle?
                if (bundle != null) {
                    // Missing keys read as false or as the empty default. For example, a Bundle
                    // without skip_init leaves skipInit false.
                    childDirected = bundle.getBoolean("ad_for_child")
                    val configStr = (adConfig.extras as Bundle)
                        .getString("common_config", "")
                    commonConfig = configStr
                    skipInit = (adConfig.extras as Bundle)
                        .getBoolean("skip_init")
                }

                if (childDirected) {
                    AdsInitHolder.applyRequestConfiguration()
                }

                AdmobProvider.initialize(
                    context,
                    skipInit,
                    AdLoadHandler(context as FragmentActivity, this, eventListener)
                )
                return
            }
        }

        // With no listener there is nobody to report to, so the call throws. Otherwise the failure
        // goes out as a MediationError with code 1.
        if (loadListener == null) {
            throw IllegalArgumentException(
                tag + ":Please check MediationListener is right."
            )
        } else {
            val error = MediationError(
                tag + ":Please check params is right.",
                1
            )
            (loadListener as AdEventListener).onAdLoadFailed(context, error)
        }
    }

    @Synchronized
    override fun isReady(): Boolean {
        return rewardedAd != null
    }

    @Synchronized
    override fun show(activity: Activity): Boolean {
        try {
            val ad = rewardedAd
            if (ad != null) {
                if (!preloadDone) {
                    AdManager.getInstance().onFullScreenShowing(activity)
                }
                val context = activity.applicationContext
                val rw = rewardedAd
                if (rw != null) {
                    // The reward callback gets the application context, not the activity, together
                    // with this wrapper.
                    rw.show(activity, RewardEarnedListener(context, this))
                }
                return true
            }
        } catch (exception: Exception) {
            // Any exception while showing is printed, and show returns false.
            exception.printStackTrace()
        }
        return false
    }
}
