/*
 * This runs a sync with the given policy using the application context, and it logs any failure
 * instead of letting it propagate.
 */
package app.setting.sync

import androidx.fragment.app.FragmentActivity
import app.log.ErrorLogger
import app.sync.SyncManager
import app.sync.SyncRunPolicy
import java.util.concurrent.CancellationException

suspend fun manualSync(activity : FragmentActivity,syncParams: SyncRunPolicy)
{
    try {
        val appContext3 = activity.applicationContext
        SyncManager.runWithOptions(appContext3, syncParams)
    }
    catch(e : CancellationException)
    {
        // Cancellation is rethrown so that the generic catch below does not swallow it and the
        // calling coroutine still stops.
        throw e
    }
    catch (e: Exception) {
        ErrorLogger.logError("sync3_settings_manual",e)
    }

}
