/*
 * Loads a Pangle rewarded video. load checks the request, reads app_id and app_icon from the
 * config params and initialises the SDK through AppIdAdProvider. On success it creates a
 * PangleRewardedAdLoader that is handed this object. Errors reach the AdEventListener's onError,
 * except a missing listener, which throws. Readiness depends only on rewardedAd being set. release
 * detaches the ad's callbacks before clearing state.
 */
package ads2

import logging.Log2
import reporting.ErrorReporter
import android.app.Activity
import android.text.TextUtils
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest
import admodel.AdConfig
import admodel.AdRequest2
import admanager.VideoAdManager.AdEventListener
import mediation.AdVideo
import mediation.AdCloseHandler.AdLoadListener
import aderror.AdError2
import androidx.fragment.app.FragmentActivity

class PangleRewardedVideo : AdVideo() {
    val logTag = "PangleVideo"
    var listener: AdEventListener? = null
    lateinit var adConfig: AdConfig
    var appId = ""
    var appIcon = 0
    var adId = ""

    var rewardedAd: PAGRewardedAd? = null

    /**
     * The key is "PangleVideo@" plus adConfig.id once load passes the appId check; before that it
     * ends at "@".
     */
    override fun key(): String {
        return "$logTag@$adId"
    }

    override fun load(activity: Activity, adRequest: AdRequest2?, adListener: AdLoadListener?) {
        val appContext = activity.applicationContext
        Log2.instance().log("$logTag:load")
        val adConfig = adRequest?.adConfig
        // A null adListener throws. A null context or config goes to onError, and a listener that
        // is not an AdEventListener fails the cast outside the try.
        if (appContext == null || adConfig == null || adListener == null) {
            if (adListener == null) {
                throw IllegalArgumentException("$logTag:Please check MediationListener is right.")
            }
            (adListener as AdEventListener).onError(
                appContext,
                AdError2("$logTag:Please check params is right.", 1)
            )
            return
        }

        listener = (adListener as AdEventListener)
        try {
            this.adConfig = adConfig
            adConfig.params.also {
                // A null params throws here, and the outer catch reports it as a load exception.
                // appIcon keeps its current value when the key is absent.
                appId = it!!.getString("app_id", "")
                appIcon = it.getInt("app_icon", appIcon)
            }

            if (TextUtils.isEmpty(appId)) {
                adListener.onError(appContext, AdError2("$logTag:appId is empty", 1))
                Log2.instance().log("$logTag:appId is empty")
                return
            }

            adId = adConfig.id
            // A non-FragmentActivity fails this cast inside the try and is reported through
            // onError.
            AppIdAdProvider.initialize(activity as FragmentActivity, appId, appIcon, object : InitCallback {

                override fun onInitResult(didLoadSucceed: Boolean) {
                    if (didLoadSucceed) {
                        // This shadows the outer appContext, taking it fresh from the activity
                        // when init completes.
                        val appContext = activity.applicationContext
                        try {
                            // Only the request and the loader are created here.
                            PAGRewardedRequest()
                            PangleRewardedAdLoader(
                                this@PangleRewardedVideo,
                                appContext,
                                activity as FragmentActivity
                            )
                        } catch (exception: Throwable) {
                            ErrorReporter.report(exception)
                            // This reads the field, so after release an exception here reaches
                            // only ErrorReporter.
                            listener?.onError(
                                appContext,
                                AdError2("$logTag:loadAd exception ${exception.message}}", 1)
                            )
                        }
                    } else {
                        // This uses the adListener captured by load, so it is reported even if
                        // release cleared the field.
                        adListener.onError(appContext, AdError2("$logTag: init failed", 1))
                        Log2.instance().log("$logTag: init failed")
                    }
                }
            })
        } catch (exception: Throwable) {
            Log2.instance().logError(exception)
            adListener.onError(
                appContext,
                AdError2("$logTag:loadAd exception ${exception.message}}", 1)
            )
        }
    }

    override fun isReady(): Boolean {
        return rewardedAd != null
    }

    override fun show(activity: Activity): Boolean {
        try {
            // The result is true only while rewardedAd is held. The catch turns any exception into
            // an onError with the show prefix and returns false.
            if (isReady() && rewardedAd != null) {
                return true
            }
        } catch (exception: Throwable) {
            Log2.instance().logError(exception)
            listener?.onError(
                activity.applicationContext,
                AdError2("${logTag}:show exception ${exception.message}}", 1)
            )
        }
        return false
    }

    override fun release(activity: Activity?) {
        // Both SDK callbacks are cleared before the reference is dropped, so the ad stops calling
        // into listeners tied to this object.
        rewardedAd?.setAdInteractionCallback(null)
        rewardedAd?.setAdInteractionListener(null)
        rewardedAd = null
        listener = null
    }
}
