package ads

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import logging.Log2

/**
 * Loads and shows one rewarded ("watch an ad") video. When no ad fills, [isAdAvailable] stays
 * false and the caller goes on without the reward.
 */
open class RewardedAdHolder(private val adUnitId: String) {

    /** Told after a shown ad closes whether the reward was earned. */
    interface RewardedListener {
        fun onResult(success: Boolean)
    }

    @Volatile
    var isLoading = false
        private set
    /** The listener of the ad on screen. */
    var listener: RewardedListener? = null
    /** What the last load was started for; the caller reads it back when the load ends. */
    var userCallback: Any? = null
    private var loadedAd: RewardedAd? = null

    fun isAdAvailable(): Boolean = loadedAd != null

    fun load(context: Context, request: Any?) {
        userCallback = request
        if (isLoading || loadedAd != null) return
        isLoading = true
        RewardedAd.load(context, adUnitId, AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                isLoading = false
                loadedAd = ad
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                isLoading = false
                Log2.log("AdmobVideo:onAdFailedToLoad errorCode:" + error.a + " -> " + error.b)
            }
        })
    }

    fun show(activity: Activity?, listener: RewardedListener?): Boolean {
        if (activity == null) return false
        val ad = loadedAd ?: return false
        loadedAd = null
        this.listener = listener
        var rewarded = false
        ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                this@RewardedAdHolder.listener?.onResult(rewarded)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                this@RewardedAdHolder.listener?.onResult(false)
            }
        })
        ad.show(activity) { rewarded = true }
        return true
    }
}
