/*
 * Closes the restore activity's sync pages when an account becomes unavailable. subscribe collects
 * the shared signal only while the activity is resumed and passes each non-null value to
 * finishSyncActivities. rebuildPageForUnavailableAccountManually reads the same state once on
 * demand, and falls back to finishing only this activity.
 */
package app.actions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.sync.SyncManager
import app.sync11.Sync3AccountUnavailableSignal
import kotlinx.coroutines.flow.FlowCollector
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncRestoreActivity

internal class RestoreAccountUnavailableSubscriber(
    private val activity: SyncRestoreActivity,
) {
    suspend fun subscribe() {
        // Collection is cancelled below resumed and restarted on each resume, and this call
        // suspends until the lifecycle is destroyed.
        activity.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            SyncManager.connectivityChannel.stateHolder.collect(
                RestoreAccountUnavailableEmitter(activity),
            )
        }
    }

    /**
     * Back on the restore page: with an account-unavailable signal pending, every sync page of the
     * task closes for it; otherwise only this page closes.
     */
    fun rebuildPageForUnavailableAccountManually() {
        // A single read of the current value, so it works even outside the resumed window in which
        // subscribe collects.
        val signal = SyncManager.connectivityChannel.stateHolder.value
        if (signal != null) activity.finishSyncActivities(signal) else activity.finish()
    }

    private class RestoreAccountUnavailableEmitter(
        private val activity: SyncRestoreActivity,
    ) : FlowCollector<Sync3AccountUnavailableSignal?> {
        override suspend fun emit(value: Sync3AccountUnavailableSignal?) {
            // Null means no pending signal, so the restore pages stay open.
            if (value == null) return
            activity.finishSyncActivities(value)
        }
    }
}
