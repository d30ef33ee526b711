package app.sync

/** The same run without its backup lane (backup paused, or the Drive storage is full). */
fun restoreOnly(policy: SyncRunPolicy): SyncRunPolicy =
    policy.copy(runBackup = false, requiresFreshLocalBackupSnapshot = false)
