/*
 * Two singletons each keep their latest preloaded interstitial, and both request the same ad unit
 * through loadInterstitial. The callback stores the ad on success and null on failure, so a failed
 * reload clears an earlier ad. Callers read it as get().ad.
 */
package preload

import android.app.Activity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.LoadAdError
import pdf.scanner.scannerapp.free.pdfscanner.R

/** Preloads the interstitial shown on the result screen (the ad SDK stand-in ends in no-fill). */
class ResultAdLoader private constructor() {
    var ad: InterstitialAd? = null

    /**
     * Each call starts a new request, and whichever result arrives last overwrites ad.
     */
    fun load(activity: Activity) = loadInterstitial(activity) { ad = it }

    companion object {
        private val instance = ResultAdLoader()
        fun get(): ResultAdLoader = instance
    }
}

/** Preloads the interstitial shown when leaving a new document. */
class ExitAdLoader private constructor() {
    var ad: InterstitialAd? = null

    fun load(activity: Activity) = loadInterstitial(activity) { ad = it }

    companion object {
        private val instance = ExitAdLoader()
        fun get(): ExitAdLoader = instance
    }
}

/**
 * The result arrives through the callback, not as a return value.
 */
internal fun loadInterstitial(activity: Activity, onLoaded: (InterstitialAd?) -> Unit) {
    InterstitialAd.load(activity, activity.getString(R.string.filter_interstitial_unit), AdRequest.Builder().build(),
        object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) = onLoaded(ad)
            override fun onAdFailedToLoad(error: LoadAdError) = onLoaded(null)
        })
}
