/*
 * Waits for an interstitial ad's outcome on the splash screen, then navigates by posting to the
 * activity's handler. After the ad shows it runs navigateDelayed, and after a failure it runs
 * onAdFailedNavigate. Both are delayed so the splash stays up for at least splashDelay from
 * startTime, and closing the ad does nothing here.
 */
package app.splash

import ads.InterstitialAdHolder
import app.time.MonotonicClock
import pdf.scanner.scannerapp.free.pdfscanner.guide.SplashActivity

class SplashNavigator(
    private val startTime: Long,
    private val activity: SplashActivity
) : InterstitialAdHolder.InterstitialListener {

    override fun onAdShown() {
        activity.handler.postDelayed(
            { activity.navigateDelayed() },
            remainingSplashDelay()
        )
    }

    override fun onAdShowFailed() {
        activity.handler.postDelayed(
            { activity.onAdFailedNavigate() },
            remainingSplashDelay()
        )
    }

    override fun onAdClosed() {}

    // Time still left of the minimum splash duration, or 0 once it has passed.
    private fun remainingSplashDelay(): Long {
        // Example: with splashDelay 3000, startTime 1000 and now 2200, the delay is 3000 + 1000 −
        // 2200 = 1800 ms.
        val now = MonotonicClock.nowMillis()
        return if (now - startTime < activity.splashDelay) {
            activity.splashDelay + startTime - MonotonicClock.nowMillis()
        } else {
            0L
        }
    }
}
