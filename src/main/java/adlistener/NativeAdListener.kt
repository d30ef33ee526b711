/*
 * Callbacks for a native ad load; only the failure callback must be implemented.
 */
package adlistener

import android.view.View
import aderror.AdError

interface NativeAdListener {
    fun onAdLoaded(adView: View) {}

    fun onAdLoadFailed(error: AdError)
}
