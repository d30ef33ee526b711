/*
 * Turns a stream of sync-state row lists into a stream of counts, where each emitted list becomes
 * the number of document rows that MonotonicClock.isActive accepts.
 */
package app.sync11

import app.clock.MonotonicClock
import app.sync4.SyncState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DocumentCountFlow(private val rows: Flow<List<SyncState>>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        rows.collect(Collector(collector))
    }

    private class Collector(private val collector: FlowCollector<Int>) : FlowCollector<List<SyncState>> {
        override suspend fun emit(value: List<SyncState>) {
            // One count is emitted per upstream list, so an empty list yields 0.
            collector.emit(value.count { it.itemType == "document" && MonotonicClock.isActive(it) })
        }
    }
}
