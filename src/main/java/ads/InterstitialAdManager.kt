package ads

import android.app.Activity

/** The home screen's interstitial: reloaded on resume once [refreshInterval] has passed. */
class InterstitialAdManager private constructor() {
    var refreshInterval = 30 * 60000L
    private var lastResume = 0L

    fun onResume(activity: Activity) {
        val now = System.currentTimeMillis()
        // lastResume starts at 0, so the first resume preloads; later resumes within the interval
        // do nothing, and the timer restarts only when a preload starts.
        if (now - lastResume >= refreshInterval) {
            lastResume = now
            app.ads.SplashAdLoader.getInstance().preloadAd(activity)
        }
    }

    companion object {
        private val instance = InterstitialAdManager()

        @JvmStatic
        fun getInstance(): InterstitialAdManager = instance
    }
}
