/*
 * Restarts a restore-list refresh by clearing the refreshing flag, storing the reason, cancelling
 * any pending job, and starting a new refresh that reports to onDone.
 */
package restore

internal class ResetAndRefreshAction(
    private val owner: RestoreListFragment,
    private val reason: RestoreListFragment.RestoreReason,
    private val onDone: RestoreListFragment.RestoreCallback,
) : () -> Any {
    override fun invoke(): Any {
        owner.refreshing = false
        owner.reason = reason
        val pending = owner.pendingJob
        if (pending != null) {
            owner.cancelRefresh()
        }
        owner.startRefresh(onDone)
        return Unit
    }
}
