/*
 * Keeps which lanes wait to resume for automatic and for user-started runs, plus a bulk-restore
 * flag; states are merged with or and reduced with minus, lane by lane.
 */
package app.sync.network

data class ResumeState(
    val automatic: ResumeLanes = ResumeLanes.NONE,
    val manual: ResumeLanes = ResumeLanes.NONE,
    val manualBulkRestore: Boolean = false
) {

    /**
     * The bulk-restore flag is not checked, so a state with only that flag set counts as empty.
     */
    fun isEmpty(): Boolean =
        !(automatic.backup ||
                automatic.restore ||
                manual.backup ||
                manual.restore)

    fun merge(other: ResumeState): ResumeState =
        ResumeState(
            automatic = automatic.or(other.automatic),
            manual = manual.or(other.manual),
            manualBulkRestore = manualBulkRestore || other.manualBulkRestore
        )

    fun minus(other: ResumeState): ResumeState =
        ResumeState(
            automatic = automatic.andNot(other.automatic),
            manual = manual.andNot(other.manual),
            manualBulkRestore = manualBulkRestore && !other.manualBulkRestore
        )

    companion object ResumeStateFactory {
        val DEFAULT = ResumeState()

        fun ofAutomatic(lanes: ResumeLanes): ResumeState =
            ResumeState(
                automatic = lanes,
                manual = ResumeLanes.NONE,
                manualBulkRestore = false
            )

        // Bulk restore is kept only when the restore lane is set, so ofManual(BACKUP, true) yields
        // manualBulkRestore false.
        fun ofManual(lanes: ResumeLanes, bulkRestore: Boolean): ResumeState =
            ResumeState(
                automatic = ResumeLanes.NONE,
                manual = lanes,
                manualBulkRestore = bulkRestore && lanes.restore
            )
    }
}
