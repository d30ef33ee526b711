package sync

/**
 * Automatic backup after a local edit runs only while backup is on ("b_dis") and the backup method
 * is automatic ("b_disi"); with the manual method the user starts each backup.
 */
fun isSyncEnabled(backupEnabled: Boolean, autoBackup: Boolean): Boolean = backupEnabled && autoBackup
