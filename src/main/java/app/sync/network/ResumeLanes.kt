/*
 * Holds backup and restore flags and combines two such pairs lane by lane, as set operations over
 * the two lanes.
 */
package app.sync.network

data class ResumeLanes(
    val backup: Boolean = false,
    val restore: Boolean = false
) {

    fun and(other: ResumeLanes) = ResumeLanes(
        backup && other.backup,
        restore && other.restore
    )

    fun or(other: ResumeLanes) = ResumeLanes(
        backup || other.backup,
        restore || other.restore
    )

    /**
     * Example: both lanes set andNot BACKUP leaves only restore set.
     */
    fun andNot(allowed: ResumeLanes) = ResumeLanes(
        backup && !allowed.backup,
        restore && !allowed.restore
    )

    companion object {
        val NONE = ResumeLanes()
        val BACKUP = ResumeLanes(backup = true)
        val RESTORE = ResumeLanes(restore = true)
    }
}
