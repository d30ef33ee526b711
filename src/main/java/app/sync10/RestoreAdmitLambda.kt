/*
 * Passes one restore signal pair, with the caller's client, store and collections, to
 * SyncExecutor.restoreDynamicTargetedDocumentsAdmit, then returns the pair's flag so the caller
 * can detect the final marker.
 */
package app.sync10

import drive.DriveClient
import kotlinx.coroutines.flow.StateFlow
import model.SyncDocument
import store.SyncRecord
import store.SyncStore
import sync.progress.SyncLaneProgress
import target.SyncTarget

internal suspend fun restoreAdmit(
    executor: SyncExecutor,
    state: StateFlow<SyncLaneProgress>,
    targetIds: Set<String>,
    client: DriveClient,
    store: SyncStore,
    restored: ArrayList<SyncDocument>,
    remoteRoot: String,
    record: SyncRecord,
    targets: List<SyncTarget>,
    excludedIds: Set<String>,
    pair: Pair<Boolean, Set<String>>
): Boolean {
    val isFinal = pair.first
    // The final marker carries no set, so the completed set is read from the live state.
    val doneIds = if (isFinal) state.value.docDone else pair.second
    // For (false, {a}) the admit call receives {a}; for restoreSignal's (true, {}) it receives
    // whatever docDone the state holds at that moment.
    SyncExecutor.restoreDynamicTargetedDocumentsAdmit(
        targetIds,
        executor,
        client,
        store,
        restored,
        remoteRoot,
        record,
        targets,
        excludedIds,
        doneIds
    )
    return isFinal
}
