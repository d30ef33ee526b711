package app.sync9

import app.sync.SyncRunPolicy
import app.sync.mergeWith

/**
 * Sync requests queued behind the running task, in arrival order; the next run does the work of
 * all of them.
 */
data class BackupChain(val policies: List<SyncRunPolicy>) {
    constructor(policy: SyncRunPolicy) : this(listOf(policy))

    fun with(policy: SyncRunPolicy): BackupChain = BackupChain(policies + policy)

    /** The merged policy of the whole chain; null when it holds nothing. */
    fun next(): SyncRunPolicy? = policies.reduceOrNull { merged, policy -> merged.mergeWith(policy) }

    /** Selective restores keep only the retained documents; a policy left with no work is dropped. */
    fun retainOnly(retained: Set<String>): BackupChain? =
        mapTargets { targets -> targets.filterTo(LinkedHashSet()) { it in retained } }

    /** Removes one document from every selective restore. */
    fun without(target: String): BackupChain? = mapTargets { targets -> targets.minus(target) }

    private fun mapTargets(change: (Set<String>) -> Set<String>): BackupChain? {
        val kept = policies.mapNotNull { policy ->
            val targets = policy.restoreDocUuids
            if (!policy.runRestore || targets == null) {
                policy
            } else {
                val left = change(targets)
                when {
                    left.size == targets.size -> policy
                    left.isNotEmpty() -> policy.copy(restoreDocUuids = left)
                    policy.runBackup -> policy.copy(runRestore = false, restoreDocUuids = null)
                    else -> null
                }
            }
        }
        return if (kept.isEmpty()) null else BackupChain(kept)
    }
}
