package nativead

import android.app.Activity
import android.content.Context
import aderror.AdError
import adlistener.NativeAdListener
import adrequest.AdRequestList

/**
 * A native (card) ad that tries the requests of [requestList] in order. No ad network is linked
 * into this build, so every request ends in "no fill"; with no requests left the listener hears
 * the failure.
 */
class NativeCardAd {
    var activity: Activity? = null
    var isCardStyle = false
    var placement = ""
    var loadIndex = 0
    var listener: NativeAdListener? = null
    var requestList: AdRequestList? = null
    var adSource: AdSource? = null

    /** The loaded ad's source, released with [destroy]. */
    class AdSource {
        fun destroy(context: Context) {}
    }

    /** The next request to try, or null when all were tried. */
    fun nextRequest(): Any? {
        val list = requestList ?: return null
        if (loadIndex >= list.size) return null
        return list[loadIndex++]
    }

    fun load(request: Any?) {
        if (request == null) {
            listener?.onAdLoadFailed(AdError("No ad request left, no fill.", 3))
            return
        }
        // No network answers: move on to the next request.
        load(nextRequest())
    }
}
