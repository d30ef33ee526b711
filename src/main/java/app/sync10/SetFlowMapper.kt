/*
 * Wraps the downstream collector so each progress value from the StateFlow arrives as a
 * false-tagged pair carrying only its docDone set, the intermediate counterpart of restoreSignal's
 * true marker with an empty set.
 */
package app.sync10

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import sync.progress.SyncLaneProgress

/** Maps each progress update to its completed-document set, tagged with `false` as an intermediate update. */
internal class SetFlowMapper(
    val source: StateFlow<SyncLaneProgress>
) : Flow<Pair<Boolean, Set<String>>> {

    override suspend fun collect(
        collector: FlowCollector<Pair<Boolean, Set<String>>>
    ) {
        // StateFlow collection never completes on its own, so this runs until cancelled.
        source.collect(SetCollector(collector))
    }

    internal class SetCollector(
        private val downstream: FlowCollector<Pair<Boolean, Set<String>>>
    ) : FlowCollector<SyncLaneProgress> {

        override suspend fun emit(
            value: SyncLaneProgress
        ) {
            val activeSet = value.docDone
            downstream.emit(
                false to activeSet
            )
        }
    }
}
