/*
 * While the home activity is at least resumed, collects the shared account-unavailable state and
 * hands each non-null signal to finishSyncActivities. Collection stops when the activity drops
 * below resumed and restarts on the next resume; subscribe suspends until the lifecycle is
 * destroyed.
 */
package app.actions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.sync.SyncManager
import app.sync11.Sync3AccountUnavailableSignal
import kotlinx.coroutines.flow.FlowCollector
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncHomeActivity

internal class AccountUnavailableSubscriber(
    private val activity: SyncHomeActivity,
) {
    suspend fun subscribe() {
        activity.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            SyncManager.connectivityChannel.stateHolder.collect(
                AccountUnavailableEmitter(activity),
            )
        }
    }

    private class AccountUnavailableEmitter(
        private val activity: SyncHomeActivity,
    ) : FlowCollector<Sync3AccountUnavailableSignal?> {
        override suspend fun emit(value: Sync3AccountUnavailableSignal?) {
            // A null value means no signal is pending, so there is nothing to close.
            if (value == null) return
            activity.finishSyncActivities(value)
        }
    }
}
