/*
 * Builds the home screen's sync view from the current state rows and the reconciliation progress.
 * The reconciling sets are copied straight from progress, while the restorable, restoring and
 * edit-time collections are derived by filtering the rows on item type and status.
 */
package app.sync11

import app.sync4.SyncState
import app.sync4.latestEditTime
import sync.progress.SyncReconciliationProgress

internal class HomeItemStateMapper(private val backup: BackupRuntime) {
    suspend operator fun invoke(docStates: List<SyncState>, progress: SyncReconciliationProgress): SyncHomeItemState {
        // Restorable sets hold UUIDs whose status is exactly "restorable". A UUID that appears on
        // several rows is kept once because the results are HashSets.
        val activeFolderUuids = docStates.filter { it.itemType == "folder" && it.status == "restorable" }.mapTo(HashSet()) { it.itemUuid }
        val activeDocUuids = docStates.filter { it.itemType == "document" && it.status == "restorable" }.mapTo(HashSet()) { it.itemUuid }
        return SyncHomeItemState(
            reconcilingFolderUuids = progress.folderUuids,
            reconcilingDocUuids = progress.docUuids,
            localBackupReconcilingFolderUuids = progress.localBackupFolderUuids,
            localBackupReconcilingDocUuids = progress.localBackupDocUuids,
            restorableFolderUuids = activeFolderUuids,
            restorableDocUuids = activeDocUuids,
            restoringFolderUuids = docStates.filter { it.itemType == "folder" && (it.status == "restore_requested" || it.status == "restoring") }.mapTo(HashSet()) { it.itemUuid },
            restoringDocUuids = docStates.filter { it.itemType == "document" && (it.status == "restore_requested" || it.status == "restoring") }.mapTo(HashSet()) { it.itemUuid },
            claimedRestoringFolderUuids = docStates.filter { it.itemType == "folder" && it.status == "restoring" }.mapTo(HashSet()) { it.itemUuid },
            claimedRestoringDocUuids = docStates.filter { it.itemType == "document" && it.status == "restoring" }.mapTo(HashSet()) { it.itemUuid },
            syncedDocEditTimes = docStates.filter { it.itemType == "document" }.mapNotNull { state -> state.latestEditTime()?.let { state.itemUuid to it } }.toMap(HashMap()),
            syncedFolderEditTimes = docStates.filter { it.itemType == "folder" }.mapNotNull { state -> state.latestEditTime()?.let { state.itemUuid to it } }.toMap(HashMap())
        )
    }
}
