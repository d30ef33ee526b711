package ads

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import logging.Log2

/**
 * Loads and shows one full-screen ad. A load tries the sources of [createRequests] in order and
 * keeps the first ad that fills; when none fills the holder stays empty, so every show reports
 * false and the caller goes on without an ad.
 */
abstract class InterstitialAdHolder {

    /** Told whether a show request put the ad on screen. */
    interface ShowResultCallback {
        fun onResult(result: Boolean)
    }

    /** Follows a shown ad. */
    interface InterstitialListener {
        fun onAdShown() {}
        fun onAdShowFailed() {}
        fun onAdClosed()
    }

    /** Told when a load ends. */
    interface LoadCallback {
        fun onAdLoaded()
        fun onAdLoadFailed()
    }

    @Volatile
    var isLoading = false
        private set
    var adCallback: InterstitialListener? = null
    var onLoadCallback: LoadCallback? = null
    /** The screen the holder works for; a show is only offered while it is set and alive. */
    var currentActivity: Activity? = null
    private var loadedAd: InterstitialAd? = null
    private var showing = false

    abstract fun createRequests(activity: FragmentActivity): ArrayList<NativeAd2>

    open fun load(activity: Activity) {
        if (isLoading || loadedAd != null || activity !is FragmentActivity) return
        val requests = createRequests(activity)
        isLoading = true
        loadNext(activity.applicationContext, requests, 0)
    }

    private fun loadNext(context: Context, requests: List<NativeAd2>, index: Int) {
        if (index >= requests.size) {
            isLoading = false
            onLoadCallback?.onAdLoadFailed()
            return
        }
        requests[index].load(context, object : NativeAd2.LoadListener {
            override fun onLoaded(ad: InterstitialAd) {
                isLoading = false
                loadedAd = ad
                onLoadCallback?.onAdLoaded()
            }

            override fun onFailed(error: LoadAdError) {
                loadNext(context, requests, index + 1)
            }
        })
    }

    fun loadAd(activity: Activity) = load(activity)

    fun preloadAd(activity: Activity) = load(activity)

    val isReady: Boolean get() = loadedAd != null

    fun hasAd(context: Context): Boolean = loadedAd != null

    fun isAdReady(context: Context): Boolean = loadedAd != null

    fun canShow(activity: Activity): Boolean = loadedAd != null && !showing && !activity.isFinishing

    fun canShowAd(activity: Activity): Boolean = canShow(activity)

    /** Whether an ad of this holder is on screen now. */
    fun isShown(activity: Activity): Boolean = showing

    /** Records the resumed screen that later shows run on. */
    fun setAdShown(activity: Activity) {
        currentActivity = activity
    }

    fun show(activity: Activity): Boolean =
        showAd(activity as FragmentActivity, AdConfigProvider.getInstance(activity).isAdEnabled(), null)

    /**
     * Shows the loaded ad when [enabled]; [callback] hears whether it was shown and [adCallback]
     * follows it until it closes.
     */
    fun showAd(activity: FragmentActivity, enabled: Boolean, callback: ShowResultCallback?): Boolean {
        val ad = loadedAd
        if (!enabled || ad == null || showing) {
            Log2.log("${javaClass.simpleName}:show skipped, enabled=$enabled, loaded=${ad != null}")
            adCallback?.onAdShowFailed()
            callback?.onResult(false)
            return false
        }
        loadedAd = null
        showing = true
        ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                adCallback?.onAdShown()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                showing = false
                adCallback?.onAdShowFailed()
            }

            override fun onAdDismissedFullScreenContent() {
                showing = false
                adCallback?.onAdClosed()
            }
        })
        ad.show(activity)
        callback?.onResult(true)
        return true
    }
}
