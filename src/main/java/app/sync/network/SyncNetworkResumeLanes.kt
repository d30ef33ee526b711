package app.sync.network

/**
 * Backup and restore flags combined lane by lane.
 */
data class SyncNetworkResumeLanes(
    val backup: Boolean = false,
    val restore: Boolean = false
) {

    fun and(other: SyncNetworkResumeLanes) = SyncNetworkResumeLanes(
        backup && other.backup,
        restore && other.restore
    )

    fun or(other: SyncNetworkResumeLanes) = SyncNetworkResumeLanes(
        backup || other.backup,
        restore || other.restore
    )

    /**
     * Clears every lane set in allowed. For example, (true, true).andNot(BACKUP) gives (false,
     * true).
     */
    fun andNot(allowed: SyncNetworkResumeLanes) = SyncNetworkResumeLanes(
        backup && !allowed.backup,
        restore && !allowed.restore
    )

    companion object {
        val NONE = SyncNetworkResumeLanes()
        val BACKUP = SyncNetworkResumeLanes(backup = true)
        val RESTORE = SyncNetworkResumeLanes(restore = true)
    }
}
