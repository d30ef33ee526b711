package app.sync11

import app.clock.MonotonicClock
import app.sync4.SyncState
import app.sync4.latestEditTime
import sync.progress.SyncReconciliationProgress

/**
 * Builds the home screen's item sets from the per-item sync rows and the reconciliation progress.
 * Only "folder" and "document" rows are used; other item types are ignored.
 */
class HomeItemStateMapper(private val backup: BackupRuntime) {
    suspend operator fun invoke(docStates: List<SyncState>, progress: SyncReconciliationProgress): SyncHomeItemState {
        val activeFolderUuids = docStates.filter { it.itemType == "folder" && MonotonicClock.isActive(it) }.mapTo(HashSet()) { it.itemUuid }
        val activeDocUuids = docStates.filter { it.itemType == "document" && MonotonicClock.isActive(it) }.mapTo(HashSet()) { it.itemUuid }
        // Restore-requested sets also include "restoring" rows, so each restoring set is a subset
        // of its restore-requested set. Items with no latest edit time are left out of the time
        // maps. For duplicate UUIDs, the last row wins.
        return SyncHomeItemState(
            connectedFolderUuids = progress.folderUuids,
            connectedDocUuids = progress.docUuids,
            cachedFolderUuids = progress.localBackupFolderUuids,
            cachedDocUuids = progress.localBackupDocUuids,
            activeFolderUuids = activeFolderUuids,
            activeDocUuids = activeDocUuids,
            restoreRequestedFolderUuids = docStates.filter { it.itemType == "folder" && (it.status == "restore_requested" || it.status == "restoring") }.mapTo(HashSet()) { it.itemUuid },
            restoreRequestedDocUuids = docStates.filter { it.itemType == "document" && (it.status == "restore_requested" || it.status == "restoring") }.mapTo(HashSet()) { it.itemUuid },
            restoringFolderUuids = docStates.filter { it.itemType == "folder" && it.status == "restoring" }.mapTo(HashSet()) { it.itemUuid },
            restoringDocUuids = docStates.filter { it.itemType == "document" && it.status == "restoring" }.mapTo(HashSet()) { it.itemUuid },
            docMdtByUuid = docStates.filter { it.itemType == "document" }.mapNotNull { state -> state.latestEditTime()?.let { state.itemUuid to it } }.toMap(HashMap()),
            folderMdtByUuid = docStates.filter { it.itemType == "folder" }.mapNotNull { state -> state.latestEditTime()?.let { state.itemUuid to it } }.toMap(HashMap())
        )
    }
}
