/*
 * Receives the result of a Pangle app-open load. On success it stores the ad on the slot, wires up
 * interaction callbacks and reports onLoaded. On failure it passes the code and message to
 * ErrorReportRunnableD on the UI thread.
 */
package ads2

import logging.Log2
import android.content.Context
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdLoadListener
import admodel.AdInfo
import androidx.fragment.app.FragmentActivity

class PangleAppOpenLoadListener internal constructor(
    private val ad: PangleAdSlot,
    private val context: Context,
    private val activity: FragmentActivity
) : PAGAppOpenAdLoadListener {

    override fun onAdLoaded(appOpenAd: PAGAppOpenAd) {
        // The ad is stored before the listener hears onLoaded, so a handler can already find it on
        // the slot.
        ad.appOpenAd = appOpenAd
        appOpenAd.setAdInteractionListener(PangleAppOpenInteractionListener(context, ad))
        Log2.instance().log("${ad.logTag}:onAdLoaded")
        if (ad.listener != null) {
            ad.listener!!.onLoaded(context, null, AdInfo("PG", "O", ad.adId))
        }
    }

    override fun onError(code: Int, message: String) {
        activity.runOnUiThread(ErrorReportRunnableD(ad, context, code, message))
    }
}
