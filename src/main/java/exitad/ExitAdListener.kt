package exitad

import android.view.View
import aderror.AdError
import adlistener.NativeAdListener
import ads.ExitNativeAd

/** Keeps the exit dialog's native ad view once it has loaded. */
class ExitAdListener(private val ad: ExitNativeAd) : NativeAdListener {
    override fun onAdLoaded(adView: View) {
        ad.adView = adView
    }

    override fun onAdLoadFailed(error: AdError) {
        ad.adView = null
    }
}
