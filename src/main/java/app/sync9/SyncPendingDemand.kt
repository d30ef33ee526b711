/*
 * Holds queued sync policies: adds skip duplicates, reduce merges them into one, and two filters
 * trim restore targets or lane-blocked work, returning null when nothing survives.
 */
package app.sync9

import app.sync.SyncPolicy
import app.sync.merge
import app.sync.network.ResumeLanes
import app.sync.network.ResumeState

data class SyncPendingDemand(val policies: List<SyncPolicy>) {
    constructor(policy: SyncPolicy) : this(listOf(policy))

    /**
     * Merges left to right and throws if the list is empty.
     */
    fun reduce(): SyncPolicy = policies.reduce(::merge)
    fun withRequest(request: SyncPolicy): SyncPendingDemand {
        // Equal requests are not queued twice.
        if (policies.contains(request)) return this
        return SyncPendingDemand(policies + request)
    }

    fun dropQueuedRestores(queuedRestoreUuids: Set<String>): SyncPendingDemand? {
        val filtered = policies.mapNotNull { policy ->
            val uuids = policy.restoreDocUuids
            // Only manual restores with a uuid list are narrowed.
            if (!policy.runRestore || !policy.manualRestore || uuids == null) {
                return@mapNotNull policy
            }
            // For example, {a, b} against queued {b, c} leaves {b}; with none left, the policy
            // stays unchanged only if it also backs up.
            when (val remaining = uuids.intersect(queuedRestoreUuids)) {
                emptySet<String>() -> policy.takeIf { it.runBackup }
                else -> policy.copy(restoreDocUuids = remaining)
            }
        }
        return filtered.takeIf { it.isNotEmpty() }?.let(::SyncPendingDemand)
    }

    fun filterByLanes(lanes: ResumeLanes): SyncPendingDemand? {
        // A lane stays blocked when it is in lanes and the policy resumed on it automatically but
        // not manually.
        val filtered = policies.mapNotNull { policy ->
            val backupStillBlocked = lanes.backup &&
                policy.networkResume.automatic.backup &&
                !policy.networkResume.manual.backup
            val restoreStillBlocked = lanes.restore &&
                policy.networkResume.automatic.restore &&
                !policy.networkResume.manual.restore
            if (!backupStillBlocked && !restoreStillBlocked) {
                return@mapNotNull policy
            }
            // Blocked lanes are switched off, and their automatic resume is removed from
            // networkResume.
            policy.copy(
                runBackup = policy.runBackup && !backupStillBlocked,
                runRestore = policy.runRestore && !restoreStillBlocked,
                restoreDocUuids = policy.restoreDocUuids.takeIf {
                    // Restore targets are kept only while restore still runs; otherwise they are
                    // cleared to null.
                    policy.runRestore && !restoreStillBlocked
                },
                networkResume = policy.networkResume.minus(
                    ResumeState.ofAutomatic(lanes)
                ),
                manualRestore = policy.manualRestore && !restoreStillBlocked,
                requiresFreshLocalBackupSnapshot = policy.requiresFreshLocalBackupSnapshot &&
                    !backupStillBlocked
            ).takeUnless {
                // A policy that only became a no-op through the lane filter is dropped.
                !policy.isNoop() &&
                    it.isNoop() &&
                    !policy.bypassNetworkTypePreference
            }
        }
        return filtered.takeIf { it.isNotEmpty() }?.let(::SyncPendingDemand)
    }
}
