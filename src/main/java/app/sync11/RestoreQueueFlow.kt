/*
 * Cuts each emitted list of sync-state rows down to document rows that are queued for or running a
 * restore, or that MonotonicClock.isActive accepts, keeping upstream order.
 */
package app.sync11

import app.clock.MonotonicClock
import app.sync4.SyncState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RestoreQueueFlow(private val rows: Flow<List<SyncState>>, private val filter: BackupRuntime) : Flow<List<SyncState>> {
    override suspend fun collect(collector: FlowCollector<List<SyncState>>) {
        rows.collect(Collector(collector, filter))
    }

    private class Collector(
        private val collector: FlowCollector<List<SyncState>>,
        private val filter: BackupRuntime
    ) : FlowCollector<List<SyncState>> {
        override suspend fun emit(value: List<SyncState>) {
            // The status checks come first, so isActive is consulted only for document rows not
            // already in a restore state.
            collector.emit(value.filter { row ->
                row.itemType == "document" && (row.status == "restore_requested" || row.status == "restoring" || MonotonicClock.isActive(row))
            })
        }
    }
}
