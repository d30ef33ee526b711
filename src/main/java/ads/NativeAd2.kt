/*
 * Runs one Google Mobile Ads interstitial load. It builds an Ad Manager or a plain AdMob request
 * according to isAdManager, loads it into unitId, logs each step under tag and placement, and
 * passes the result to the LoadListener. It holds no loaded ad or other state, so each load call
 * starts a new request.
 */
package ads

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import logging.Log2

/**
 * One full-screen ad source of a placement: an AdMob unit or an Ad Manager unit. A holder tries
 * its sources in order until one fills.
 */
class NativeAd2(
    val placement: String,
    val unitId: String,
    val isAdManager: Boolean,
    val isTestDevice: Boolean
) {

    interface LoadListener {
        fun onLoaded(ad: InterstitialAd)
        fun onFailed(error: LoadAdError)
    }

    val tag: String get() = if (isAdManager) "AdManagerInterstitial" else "AdmobInterstitial"

    fun load(context: Context, listener: LoadListener) {
        Log2.log("$tag:load $placement")
        // Ad Manager units get an AdManagerAdRequest and AdMob units a plain AdRequest; neither
        // request carries any extras.
        val request = if (isAdManager) AdManagerAdRequest.Builder().build() else AdRequest.Builder().build()
        InterstitialAd.load(context, unitId, request, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                Log2.log("$tag:onAdLoaded $placement")
                listener.onLoaded(ad)
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                Log2.log("$tag:onAdFailedToLoad $placement errorCode:" + error.a + " -> " + error.b)
                // The failure is passed on so that the caller can move on to its next source.
                listener.onFailed(error)
            }
        })
    }
}
