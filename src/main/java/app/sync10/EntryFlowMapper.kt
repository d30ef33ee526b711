/*
 * Wraps the downstream collector so each value the progress StateFlow emits arrives as a
 * false-tagged pair, the intermediate counterpart of backupSnapshot's true marker.
 */
package app.sync10

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import sync.progress.SyncLaneProgress

/** Tags each progress update with `false`, marking it as an intermediate update. */
internal class EntryFlowMapper(
    val source: StateFlow<SyncLaneProgress>
) : Flow<Pair<Boolean, SyncLaneProgress>> {

    override suspend fun collect(
        collector: FlowCollector<Pair<Boolean, SyncLaneProgress>>
    ) {
        // StateFlow collection never completes on its own, so this suspends until the caller
        // cancels it.
        source.collect(EntryCollector(collector))
    }

    internal class EntryCollector(
        private val downstream: FlowCollector<Pair<Boolean, SyncLaneProgress>>
    ) : FlowCollector<SyncLaneProgress> {

        override suspend fun emit(
            value: SyncLaneProgress
        ) {
            downstream.emit(
                false to value
            )
        }
    }
}
