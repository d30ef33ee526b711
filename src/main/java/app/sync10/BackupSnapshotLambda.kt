package app.sync10

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import sync.progress.SyncLaneProgress

// Once the gate completes, emits the final marker with the current progress snapshot.
internal suspend fun FlowCollector<Pair<Boolean, SyncLaneProgress>>.backupSnapshot(
    gate: Deferred<List<Any?>>,
    state: StateFlow<SyncLaneProgress>
) {
    gate.await()
    // The state is read after the gate completes, so the final pair holds progress as of that
    // moment.
    emit(true to state.value)
}
