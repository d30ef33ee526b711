package ads

import android.app.Activity
import android.content.Context

/**
 * The app-open ad. No app-open ad network is linked into this build, so a load never fills and no
 * ad is ever available.
 */
class OpenAdManager private constructor() {
    /** Minimum time between loads, in ms. */
    var refreshInterval = 30 * 60000L
    var onClosed: (() -> Unit)? = null
    private var loadedAt = 0L
    private var ad: Any? = null

    fun isAdAvailable(context: Context): Boolean =
        ad != null && System.currentTimeMillis() - loadedAt < refreshInterval

    /** Shows the ad; [onFailed] runs when there is none to show. */
    fun show(activity: Activity, onFailed: () -> Unit) {
        if (!isAdAvailable(activity)) {
            onFailed()
            return
        }
        ad = null
        onClosed?.invoke()
    }

    /** Loads a new ad once the refresh interval has passed (ends without a fill). */
    fun onResume(activity: Activity) {
        if (ad == null || System.currentTimeMillis() - loadedAt >= refreshInterval) {
            ad = null
        }
    }

    companion object {
        private val instance = OpenAdManager()

        @JvmStatic
        fun getInstance(): OpenAdManager = instance
    }
}
