package app.sync10

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.FlowCollector

// Once the gate completes, emits the final marker with an empty set.
internal suspend fun FlowCollector<Pair<Boolean, Set<String>>>.restoreSignal(
    gate: Deferred<Any>
) {
    gate.await()
    // The empty set is a placeholder that restoreAdmit replaces with the live state.
    emit(true to emptySet())
}
