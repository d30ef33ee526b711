/*
 * Decides whether a restore step goes ahead, given the restore flag and a run policy.
 */
package app.sync

internal object SyncGate {
    fun shouldRestore(
        completedPolicy: SyncRunPolicy,
        restore: Boolean,
    ): Boolean {
        // Only a no-op policy that also bypasses the network type preference blocks restore, as
        // automaticIncremental() does; NONE still lets it through.
        return restore && (!completedPolicy.isNoop || !completedPolicy.bypassNetworkTypePreference)
    }
}
