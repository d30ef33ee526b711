package sync.progress

/** Folder and document uuids tracked during reconciliation, with the local backup ones kept apart. */
data class SyncReconciliationProgress(
    val folderUuids: Set<String> = emptySet(),
    val docUuids: Set<String> = emptySet(),
    val localBackupFolderUuids: Set<String> = emptySet(),
    val localBackupDocUuids: Set<String> = emptySet(),
)
