/*
 * Handles the interstitial load result. On success it stores the ad on the holder, attaches an
 * interaction listener, logs, and notifies the holder's listener. On error it posts reporting to
 * the UI thread.
 */
package ads2

import adinfo.AdError2
import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.util2.MiscUtils
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener
import logging.Log2

class InterstitialLoadListener(private val holder: InterstitialAdHolder, private val context: Context, private val activity: FragmentActivity) : PAGInterstitialAdLoadListener {
    override fun onAdLoaded(interstitialAd: PAGInterstitialAd) {
        // The ad is stored on the holder before the listener below is notified; no view is passed,
        // so the view argument is null.
        holder.interstitialAd = interstitialAd
        interstitialAd.setAdInteractionListener(InterstitialInteractionListener(context, holder))

        val logger = Log2.getInstance()
        MiscUtils.appendAndLog(StringBuilder(), holder.logTag, ":onAdLoaded", logger)

        holder.listener?.onLoaded(context, null, AdError2("PG", "I", holder.adId))
    }

    override fun onError(code: Int, message: String) {
        // Error handling runs later on the activity's UI thread, not inside this callback.
        activity.runOnUiThread(ErrorReportRunnableB(holder, context, code, message))
    }
}
