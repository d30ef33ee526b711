/*
 * Receives paired backup and restore lane progress and forwards it to SyncNotifier.render,
 * throttling repeats. Each lane's readiness is compared with the states SyncNotifier last
 * recorded. A change renders at once, while an unchanged pair renders at most every 500 ms, timed
 * on the uptime clock.
 */
package app.sync11

import android.content.Context
import android.os.SystemClock
import kotlinx.coroutines.flow.FlowCollector
import sync.progress.SyncLaneProgress

class SyncStateEmitter(
    private val context: Context,
) : FlowCollector<Pair<SyncLaneProgress, SyncLaneProgress>> {

    override suspend fun emit(
        value: Pair<SyncLaneProgress, SyncLaneProgress>,
    ) {
        val (backup, restore) = value
        SyncNotifier.scope.run {
            val backupReady = backup.isSyncReady()
            val restoreReady = restore.isSyncReady()
            val stateUnchanged = backupReady == SyncNotifier.lastBackupNotified && restoreReady == SyncNotifier.lastRestoreNotified
            val now = SystemClock.uptimeMillis()
            // Unchanged states are re-rendered at most every 500 ms.
            if (!stateUnchanged || now - SyncNotifier.lastNotifiedTime >= 500L) {
                SyncNotifier.lastNotifiedTime = now
                // The timestamp is stored before rendering. For example, if the state rendered at
                // 1000 ms, unchanged pairs arriving at 1300 and 1500 ms render only at 1500.
                SyncNotifier.render(
                        context,
                        backup,
                        restore,
                        runtimeStateChanged = false,
                )
            }
        }
    }
}
