/*
 * While the home activity is started, runs two collections in parallel child coroutines. Both are
 * cancelled together when the activity stops and relaunched on the next start. The first refreshes
 * the account email and renders every SyncUiState. The second feeds the backup and usage flows
 * through SpaceUsedLoader and shows the result only while an email is cached.
 */
package app.actions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.data.AccountCache
import app.sync.SyncManager
import app.sync11.SpaceUsedLoader
import app.sync11.SyncUiState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncHomeActivity

internal class SyncStateSubscriber(
    private val activity: SyncHomeActivity,
) {
    suspend fun subscribe() {
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            launch {
                activity.sync3UiState.collect(Sync3UiEmitter(activity))
            }
            launch {
                val runtime = SyncManager.connectivityChannel
                // A new loader is built on each start, bound to the same shared runtime whose
                // flows it reads.
                val spaceUsedLoader = SpaceUsedLoader(
                    context = activity,
                    host = runtime,
                )
                // combine waits until both flows have emitted once, then reruns the loader on each
                // new value from either. A null result stays null, and a non-null result is
                // wrapped with a null second element. distinctUntilChanged drops repeats, so a
                // usage update that yields an equal pair is not shown again.
                combine(runtime.backupFlow, runtime.store.usageFlow) { googleId, used ->
                    spaceUsedLoader(googleId, used)?.let { Pair(it, null) }
                }.distinctUntilChanged().collect(SyncStateEmitter(activity))
            }
        }
    }

    private class Sync3UiEmitter(
        private val activity: SyncHomeActivity,
    ) : FlowCollector<SyncUiState> {
        override suspend fun emit(value: SyncUiState) {
            // The email is re-read from the cache on every state, so the displayed account follows
            // sign-in changes.
            activity.setAccountEmail(AccountCache.getInstance(activity).getEmail())
            activity.renderSyncState(value)
        }
    }

    private class SyncStateEmitter(
        private val activity: SyncHomeActivity,
    ) : FlowCollector<Pair<*, *>?> {
        override suspend fun emit(value: Pair<*, *>?) {
            value?.let {
                // Only show the state while an account is signed in
                if (AccountCache.getInstance(activity).getEmail().isNullOrEmpty()) {
                    // A pair dropped here is not offered again until a different pair arrives,
                    // because equal pairs are filtered upstream.
                    return
                }
                activity.showPair(it)
            }
        }
    }
}
