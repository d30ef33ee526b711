package app.syncstate

/** Cloud state shown on a folder or document row of the file list. */
enum class SyncStatus {
    NONE,
    SYNCING,
    SYNCED
}
