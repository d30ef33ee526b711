package app.sync11

import app.sync.SyncRunPolicy
import app.sync10.SyncResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The merged result of the last finished sync run, with the policy it ran under. */
class SyncResultStore {
    private val state = MutableStateFlow<Pair<SyncResult, SyncRunPolicy>?>(null)

    val lastResult: StateFlow<Pair<SyncResult, SyncRunPolicy>?> = state.asStateFlow()

    fun record(result: SyncResult, policy: SyncRunPolicy) {
        state.value = result to policy
    }
}
