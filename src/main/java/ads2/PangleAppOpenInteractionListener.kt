/*
 * Relays the Pangle SDK's app-open ad interaction callbacks to the listener held by a
 * PangleAdSlot, logging each event under the slot's log tag before forwarding it.
 */
package ads2

import logging.Log2
import android.content.Context
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdInteractionListener
import admodel.AdInfo

class PangleAppOpenInteractionListener internal constructor(
    private val context: Context,
    private val ad: PangleAdSlot
) : PAGAppOpenAdInteractionListener {

    override fun onAdClicked() {
        Log2.instance().log("${ad.logTag}:onAdClicked")
        if (ad.listener != null) {
            // Only clicks carry an AdInfo, built from the slot's current adId; dismiss and show
            // pass just the context.
            ad.listener!!.onClick(context, AdInfo("PG", "O", ad.adId))
        }
    }

    override fun onAdDismissed() {
        Log2.instance().log("${ad.logTag}:onAdDismissed")
        if (ad.listener != null) {
            ad.listener!!.onDismiss(context)
        }
    }

    override fun onAdShowed() {
        Log2.instance().log("${ad.logTag}:onAdShowed")
        if (ad.listener != null) {
            ad.listener!!.onShow(context)
        }
    }
}
