/*
 * Starts one process-wide collection that pairs backup lane progress (the receiver) with restore
 * lane progress (combinedFlow) and hands each pair to SyncStateEmitter.
 */
package app.sync11

import android.content.Context
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.sync.withLock
import sync.progress.SyncLaneProgress

    internal suspend fun StateFlow<SyncLaneProgress>.collectSyncProgress(
        combinedFlow: StateFlow<SyncLaneProgress>,
        appContext: Context
) {
    // Only the first caller starts collecting; later calls return right away.
    SyncNotifier.channel.withLock {
        if (SyncNotifier.rendered) {
            return
        }
        SyncNotifier.rendered = true
    }

    // combine emits a pair whenever either flow changes, and StateFlows never complete, so this
    // call suspends until its coroutine is cancelled.
    combine(this, combinedFlow) { backup, restore -> backup to restore }.collect(
            SyncStateEmitter(appContext)
    )
}
