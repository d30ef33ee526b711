/*
 * Launches an Intent through the activity's result launcher only when some activity resolves it,
 * first installing a new FormatResultListener on the activity. It returns false when nothing
 * resolves or anything throws.
 */
package app.util4

import app.format.FormatResultListener
import android.content.Intent
import app.ads2.BaseStatusBarActivity

fun startIntentSafely(activity: BaseStatusBarActivity, intent: Intent): Boolean =
        try {
            if (intent.resolveActivity(activity.packageManager) != null) {
                // The listener is set before the launch so that the result is handed to this new
                // instance.
                activity.resultListener = FormatResultListener()
                activity.resultLauncher.launch(intent)
                true
            } else false
        } catch (t: Throwable) {
            false
        }

/** The same launch in the object form its callers use. */
object IntentUtils {
    @JvmStatic
    fun startIntentSafely(activity: BaseStatusBarActivity, intent: Intent): Boolean = app.util4.startIntentSafely(activity, intent)
}
