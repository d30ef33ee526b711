/*
 * Reads the UMP consent status and stores it in ConsentStore with the current time.
 */
package consentsync

import android.content.Context
import com.google.android.ump.UserMessagingPlatform
import consentstate.ConsentStore

/** Copies the current UMP consent status into [ConsentStore]. */
object ConsentSync {
    @JvmStatic
    fun start(context: Context) {
        val status = try {
            UserMessagingPlatform.getConsentInformation(context).consentStatus
        } catch (e: Throwable) {
            e.printStackTrace()
            // On failure status 0 is stored, still with a timestamp, so the store no longer reads
            // as never updated.
            0
        }
        ConsentStore.getInstance().update(status, System.currentTimeMillis())
    }
}
