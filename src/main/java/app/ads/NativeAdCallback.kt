package app.ads

import ads.InterstitialAdHolder

/** Marks the splash ad as shown once it is on screen, then hands the result on. */
class NativeAdCallback(
    private val callback: InterstitialAdHolder.ShowResultCallback?,
    private val loader: SplashAdLoader
) : InterstitialAdHolder.ShowResultCallback {
    override fun onResult(result: Boolean) {
        if (result) loader.adShown = true
        callback?.onResult(result)
    }
}
