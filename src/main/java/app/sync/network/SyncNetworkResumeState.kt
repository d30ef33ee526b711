package app.sync.network

data class SyncNetworkResumeState(
    val automatic: SyncNetworkResumeLanes = SyncNetworkResumeLanes.NONE,
    val manual: SyncNetworkResumeLanes = SyncNetworkResumeLanes.NONE,
    val manualBulkRestore: Boolean = false
) {

    /**
     * Only the four lane flags count here. A state with just manualBulkRestore set is still empty.
     */
    fun isEmpty(): Boolean =
        !(automatic.backup ||
                automatic.restore ||
                manual.backup ||
                manual.restore)

    fun merge(other: SyncNetworkResumeState): SyncNetworkResumeState =
        SyncNetworkResumeState(
            automatic = automatic.or(other.automatic),
            manual = manual.or(other.manual),
            manualBulkRestore = manualBulkRestore || other.manualBulkRestore
        )

    /**
     * Removes the lanes and bulk flag set in other. For example, manual (true, true) minus manual
     * RESTORE leaves manual BACKUP.
     */
    fun minus(other: SyncNetworkResumeState): SyncNetworkResumeState =
        SyncNetworkResumeState(
            automatic = automatic.andNot(other.automatic),
            manual = manual.andNot(other.manual),
            manualBulkRestore = manualBulkRestore && !other.manualBulkRestore
        )

    companion object {
        val DEFAULT = SyncNetworkResumeState()

        fun ofAutomatic(lanes: SyncNetworkResumeLanes): SyncNetworkResumeState =
            SyncNetworkResumeState(
                automatic = lanes,
                manual = SyncNetworkResumeLanes.NONE,
                manualBulkRestore = false
            )

        // The bulk flag holds only together with a manual restore lane. ofManual(BACKUP, true)
        // gives manualBulkRestore false.
        fun ofManual(lanes: SyncNetworkResumeLanes, bulkRestore: Boolean): SyncNetworkResumeState =
            SyncNetworkResumeState(
                automatic = SyncNetworkResumeLanes.NONE,
                manual = lanes,
                manualBulkRestore = bulkRestore && lanes.restore
            )
    }
}
