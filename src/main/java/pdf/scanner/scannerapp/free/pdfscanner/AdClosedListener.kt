/*
 * Once an interstitial closes, tells MainActivity's flow controller it is done (true); show and
 * failure events do nothing.
 */
package pdf.scanner.scannerapp.free.pdfscanner

import ads.InterstitialAdHolder

class AdClosedListener(private val activity: MainActivity) : InterstitialAdHolder.InterstitialListener {
    override fun onAdShowFailed() {}
    override fun onAdShown() {}
    override fun onAdClosed() {
        activity.flowController.onDone(true)
    }
}
