/*
 * Immutable per-item sync markers keyed by folder or doc UUID strings; every field defaults to
 * empty, so a no-argument instance marks nothing.
 */
package app.sync11

/**
 * Each marker is split into a folder set and a doc set, and the edit-time maps pair a UUID with a
 * Long.
 */
internal data class SyncHomeItemState(
    val reconcilingFolderUuids: Set<String> = emptySet(),
    val reconcilingDocUuids: Set<String> = emptySet(),
    val localBackupReconcilingFolderUuids: Set<String> = emptySet(),
    val localBackupReconcilingDocUuids: Set<String> = emptySet(),
    val restorableFolderUuids: Set<String> = emptySet(),
    val restorableDocUuids: Set<String> = emptySet(),
    val restoringFolderUuids: Set<String> = emptySet(),
    val restoringDocUuids: Set<String> = emptySet(),
    val claimedRestoringFolderUuids: Set<String> = emptySet(),
    val claimedRestoringDocUuids: Set<String> = emptySet(),
    val syncedFolderEditTimes: Map<String, Long> = emptyMap(),
    val syncedDocEditTimes: Map<String, Long> = emptyMap(),
)
