/*
 * Receives the InMobi SDK's init outcome, clears InMobiInitializer.initInProgress in both cases,
 * sets initDone only on success, then reports the result to the callback and logs it.
 */
package ads.inmobi

import logging.Log2
import androidx.fragment.app.FragmentActivity
import com.inmobi.sdk.SdkInitializationListener

/**
 * SdkInitializationListener that bridges the SDK init result to the local
 * [InitCallback].
 */
class InMobiInitListener(
    private val callback: InitCallback,
    private val activity: FragmentActivity,
) : SdkInitializationListener {

    override fun onInitializationComplete(error: Error?) {
        // A non-null error means failure; initDone stays false, so a later initialize call can
        // start init again.
        if (error != null) {
            InMobiInitializer.initInProgress = false
            callback.onResult(false)
            Log2.getInstance()
            activity.applicationContext
            Log2.log("InMobi Init failed:${error.message}")
            return
        }

        InMobiInitializer.initInProgress = false
        InMobiInitializer.initDone = true
        callback.onResult(true)
        Log2.getInstance()
        activity.applicationContext
        Log2.log("InMobi Init Successful")
    }
}
