package analytics

import android.app.Application
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * App-wide event log: each event is a category (the Analytics event name) and an action (its
 * "action" parameter). Events before [application] is set by PDFApplication are dropped.
 */
object EventLogger {

    @JvmStatic
    var application: Application? = null

    @JvmStatic
    fun logEvent(category: String, action: String) {
        val app = application ?: return
        val params = Bundle()
        params.putString("action", action)
        FirebaseAnalytics.getInstance(app).logEvent(category, params)
    }

    @JvmStatic
    fun log(category: String, action: String) = logEvent(category, action)

    /** An event that has only a name. */
    @JvmStatic
    fun logSimpleEvent(name: String) {
        val app = application ?: return
        FirebaseAnalytics.getInstance(app).logEvent(name, null)
    }

    /** Screen views go under the "screen" event. */
    @JvmStatic
    fun logScreen(action: String) = logEvent("screen", action)
}
