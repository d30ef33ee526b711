/*
 * Logs each native ad interaction event under the holder's log tag. Clicks and shows are also
 * forwarded to the holder's listener when one is set; a dismissal is only logged.
 */
package ads2

import adinfo.AdError2
import android.content.Context
import app.util2.MiscUtils
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdInteractionListener
import logging.Log2

class NativeInteractionListener(private val context: Context, private val holder: PangleNativeCard) : PAGNativeAdInteractionListener {
    override fun onAdClicked() {
        val logger = Log2.getInstance()
        MiscUtils.appendAndLog(StringBuilder(), holder.logTag, ":onAdClicked", logger)
        // The click report carries the holder's ad id.
        holder.listener?.onClicked(context, AdError2("PG", "NC", holder.adId))
    }

    override fun onAdDismissed() {
        val logger = Log2.getInstance()
        MiscUtils.appendAndLog(StringBuilder(), holder.logTag, ":onAdDismissed", logger)
    }

    override fun onAdShowed() {
        val logger = Log2.getInstance()
        MiscUtils.appendAndLog(StringBuilder(), holder.logTag, ":onAdShowed", logger)
        holder.listener?.onShown(context)
    }
}
