/*
 * Sealed set of backup states; only BackingUp carries nullable done/total counts, and LastBackup
 * carries a timestamp.
 */
package app.sync11

sealed class BackupState  {
    object NotStarted : BackupState()

    data class BackingUp(
        val done: Int?,
        val total: Int?
    ) : BackupState()
    object Idle : BackupState()
    object Completed : BackupState()

    data class LastBackup
    (val timestamp: Long) : BackupState()
    object Failed : BackupState()

    object Paused : BackupState()

}
