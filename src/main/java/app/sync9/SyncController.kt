/*
 * Coordinates one slot for a running sync task, the policy it runs under, and a chain of follow-up
 * policies, all read and written under one mutex. startOrReuseSync either joins the running task,
 * queues the request on the chain, starts a new task through the caller's start function, or
 * returns a placeholder result from blockRunner. When a finished task is released through
 * tryReleaseTask with work still queued, it stays in the slot, so a later startOrReuseSync or
 * resumeBackupChain can hand over to the chain. Sign out is two calls in order: beginSignOut
 * clears the slot under a new generation, then restoreTask joins the cancelled task, runs cleanup
 * and ends the sign out.
 */
package app.sync9

import app.sync.errors.NetworkUnavailableException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import app.sync.CommitMode
import app.sync.SyncRunPolicy
import app.sync.covers
import app.sync.network.SyncTrigger
import app.sync.mergeWith
import app.sync.toNetworkResumePolicy
import app.sync10.SyncResult

/**
 * state is set to true only when a task is started and to false whenever the slot is cleared or a
 * request is blocked; blockRunner is called under the lock to build the placeholder result for
 * requests that start nothing.
 */
class SyncController(
    private val state: MutableStateFlow<Boolean>,
    private val status: MutableStateFlow<BlockReason?>,
    private val blockRunner: () -> SyncResult,
) {
    /**
     * May hold a task that has completed but was kept by tryReleaseTask; startOrReuseSync treats
     * it as still present unless continueAfterCompletion is set.
     */
    private var activeTask: Deferred<SyncResult>? = null
    /**
     * Can be widened while the task runs, because startOrReuseSync merges the network resume or
     * whole policies of joining requests into it.
     */
    private var policy: SyncRunPolicy? = null
    /**
     * Null means nothing is queued; it is dropped whenever a new task starts, so only the policy
     * returned by next() is carried into that run.
     */
    private var backupChain: BackupChain? = null
    /**
     * While set, startOrReuseSync throws, status writers do nothing and the slot cannot be filled.
     */
    private var signingOut = false
    /**
     * Incremented only by the caller that begins a sign out; restoreTask compares it so that only
     * the matching sign out clears signingOut.
     */
    private var generation = 0L
    /**
     * Shared by every caller of one sign out; awaitSignOut and handles that do not own the cleanup
     * wait on it.
     */
    private var completion: CompletableDeferred<Unit>? = null
    /**
     * kotlinx Mutex is not reentrant, so callbacks run under it (block, start, canRun,
     * loadRetained, action) must not call back into locking methods of this class.
     */
    private val mutex = Mutex()

    suspend fun awaitSignOut() {
        // Returns at once when no sign out is pending; the join happens outside the lock so
        // restoreTask can take it to finish.
        val pending = mutex.withLock { completion } ?: return
        pending.join()
    }

    /**
     * The first caller owns the cleanup and receives the task to wait for; a caller arriving
     * during the same sign out gets ownsCleanup false, a null task and the same completion.
     */
    suspend fun beginSignOut(action: () -> Unit): SignOutHandle = mutex.withLock {
        if (signingOut) {
            // a sign out is already running; its owner performs the cleanup
            SignOutHandle(
                generation = generation,
                task = null,
                completion = requireNotNull(completion),
                ownsCleanup = false,
            )
        } else {
            signingOut = true
            val nextGeneration = ++generation
            val signOutCompletion = CompletableDeferred<Unit>()
            completion = signOutCompletion
            val task = activeTask
            activeTask = null
            policy = null
            backupChain = null
            state.value = false
            status.value = null
            // action runs under the lock after the slot is cleared but before the old task is
            // asked to cancel.
            action()
            // Only requests cancellation; restoreTask does the join outside the lock.
            task?.cancel()
            SignOutHandle(
                generation = nextGeneration,
                task = task,
                completion = signOutCompletion,
                ownsCleanup = true,
            )
        }
    }

    suspend fun isPolicyActive(): Boolean = mutex.withLock {
        val task = activeTask
        val current = policy
        // True only for a running, not yet completed task whose policy includes backup, and never
        // during sign out.
        !signingOut && task != null && !task.isCompleted && current != null && current.runBackup
    }

    suspend fun detachTask(): Boolean {
        val detached = mutex.withLock {
            val current = policy
            // Only a backup-only policy (backup without restore) is detached; otherwise nothing
            // changes and false is returned.
            if (current != null && current.runBackup && !current.runRestore) {
                val task = activeTask
                activeTask = null
                policy = null
                backupChain = null
                state.value = false
                task
            } else {
                null
            }
        }
        // The join runs outside the lock, since the task may itself need the lock to release, and
        // under NonCancellable so the caller's cancellation cannot skip it.
        return withContext(NonCancellable) {
            if (detached == null) {
                false
            } else {
                detached.cancelAndJoin()
                true
            }
        }
    }

    suspend fun clearTaskSlot() {
        // Unlike detachTask this clears the slot and the chain whatever the policy; status and
        // sign-out state are left alone.
        val cleared = mutex.withLock {
            val task = activeTask
            activeTask = null
            policy = null
            backupChain = null
            state.value = false
            task
        }
        withContext(NonCancellable) {
            cleared?.cancelAndJoin()
        }
    }

    suspend fun releaseTask(task: Deferred<SyncResult>) {
        withContext(NonCancellable) {
            // No policy is inherited, so the slot is freed only when no chain is queued; the
            // returned flag is ignored.
            tryReleaseTask(task, null)
        }
    }

    suspend fun resetStatus() = mutex.withLock {
        if (!signingOut) {
            status.value = null
        }
    }

    suspend fun trackPolicy(request: SyncRunPolicy): Boolean = mutex.withLock {
        // A request that is not a no-op bypassing the network type preference throws
        // IllegalStateException; otherwise it is queued only while some task holds the slot.
        check(request.isNoop && request.bypassNetworkTypePreference) { "sync3 deletion continuation requires deletionDrain policy" }
        if (signingOut || activeTask == null) {
            false
        } else {
            backupChain = backupChain?.with(request) ?: BackupChain(request)
            true
        }
    }

    suspend fun untrackPolicy(request: SyncRunPolicy): Boolean = mutex.withLock {
        // Same as trackPolicy, but the request must carry a restore.
        check(request.runRestore) { "sync3 restore continuation requires restore policy" }
        if (signingOut || activeTask == null) {
            false
        } else {
            backupChain = backupChain?.with(request) ?: BackupChain(request)
            true
        }
    }

    suspend fun restoreTask(
        handle: SignOutHandle,
        cleanup: suspend () -> Unit,
    ) {
        // A caller that does not own the cleanup only waits for the owner's completion.
        if (!handle.ownsCleanup) {
            handle.completion.join()
            return
        }
        withContext(NonCancellable) {
            try {
                handle.task?.join()
                cleanup()
            } finally {
                // This finally block runs even when the join or cleanup throws, so waiters on
                // completion are always released; the exception still propagates afterwards.
                mutex.withLock {
                    if (generation == handle.generation) {
                        signingOut = false
                        completion = null
                    }
                }
                handle.completion.complete(Unit)
            }
        }
    }

    suspend fun startOrReuseSync(
        request: SyncRunPolicy,
        accountId: String?,
        canRun: (SyncRunPolicy) -> Boolean,
        onBlocked: () -> Unit,
        start: suspend (SyncRunPolicy) -> Deferred<SyncResult>,
        onStarted: () -> Unit,
        skipIfActive: Boolean,
        continueAfterCompletion: Boolean,
    ): ActiveSyncHandle = mutex.withLock {
        // Thrown as a cancellation so callers treat a request made during sign out like a
        // cancelled one.
        if (signingOut) throw CancellationException("sync3 sign out in progress")
        val current = activeTask
        // a completed but not yet released task may hand over to its backup chain
        val replaceCompleted = current != null && current.isCompleted && continueAfterCompletion
        // Reached when a running task holds the slot, or a completed one does and the caller did
        // not allow continuing after it.
        if (current != null && !replaceCompleted) {
            // The placeholder is marked skipped and the chain is left unchanged.
            if (skipIfActive) {
                return@withLock ActiveSyncHandle(
                    task = CompletableDeferred(blockRunner()),
                    coversRequest = true,
                    notifyCompletion = false,
                    policy = request,
                    skippedBecauseActive = true,
                )
            }
            // A finished task kept for its chain is returned as is; the request is queued behind
            // it and is not counted as covered.
            if (current.isCompleted) {
                backupChain = backupChain?.with(request) ?: BackupChain(request)
                return@withLock ActiveSyncHandle(
                    task = current,
                    coversRequest = false,
                    notifyCompletion = false,
                    policy = policy ?: request,
                    pendingDemandRecorded = true,
                )
            }
            val active = policy
            // Example: the owner runs backup and the request restores documents {"a"};
            // restoreJoinsBackup is true, so the request counts as covered, its policy is merged
            // into the owner and it is also queued on the chain.
            val restoreJoinsBackup = active != null && active.runBackup && request.runRestore &&
                !request.restoreDocUuids.isNullOrEmpty()
            val freshBackup = active != null && active.runRestore && active.remoteReadMode != CommitMode.Committed &&
                request.runBackup && request.requiresFreshLocalBackupSnapshot
            val covered = (active != null && active.covers(request)) || restoreJoinsBackup || freshBackup
            // Without either join case only the network resume settings are merged, and the owner
            // object is replaced only when that merge changes them.
            policy = if (!restoreJoinsBackup && !freshBackup) {
                active?.let { owner ->
                    val merged = owner.networkResume.merge(request.networkResume)
                    if (merged != owner.networkResume) owner.copy(networkResume = merged) else owner
                }
            } else {
                active?.mergeWith(request)
            }
            if (restoreJoinsBackup) {
                backupChain = backupChain?.with(request) ?: BackupChain(request)
            }
            // An uncovered request runs after the current task; when the chain is empty, it is
            // started from the owner's network-resume policy before the request is appended.
            if (!covered) {
                val ownerContinuation = policy?.toNetworkResumePolicy()
                val chain = backupChain ?: ownerContinuation?.let { BackupChain(it) }
                backupChain = chain?.with(request) ?: BackupChain(request)
            }
            return@withLock ActiveSyncHandle(
                task = current,
                coversRequest = covered,
                notifyCompletion = false,
                policy = policy ?: request,
                pendingDemandRecorded = restoreJoinsBackup || !covered,
                freshBackupAdmissionRequested = freshBackup,
            )
        }
        if (!accountId.isNullOrBlank()) {
            var target = request
            // When handing over from a completed task, the next queued policy replaces the
            // request; if the chain yields none, the slot is freed and a placeholder flagged
            // ownerChainDrained is returned.
            if (replaceCompleted) {
                val next = backupChain?.next()
                if (next == null) {
                    val owner = policy ?: request
                    activeTask = null
                    policy = null
                    state.value = false
                    return@withLock ActiveSyncHandle(
                        task = CompletableDeferred(blockRunner()),
                        coversRequest = false,
                        notifyCompletion = false,
                        policy = owner,
                        ownerChainDrained = true,
                    )
                }
                target = next
            } else {
                val next = backupChain?.next()
                if (next != null) {
                    // With no completed task to hand over from, queued demand is merged into the
                    // fresh request so one run serves both.
                    target = next.mergeWith(target)
                }
            }
            // When blocked, a completed task still in the slot is freed but the chain is kept, so
            // resumeBackupChain can retry it later.
            if (!canRun(target)) {
                if (replaceCompleted && activeTask === current) {
                    activeTask = null
                    policy = null
                }
                status.value = BlockReason.WaitingNetwork
                state.value = false
                onBlocked()
                return@withLock ActiveSyncHandle(
                    task = CompletableDeferred(blockRunner()),
                    coversRequest = true,
                    notifyCompletion = false,
                    policy = target,
                    blockedByNetwork = true,
                )
            }
            status.value = null
            // The returned Deferred is started only after the slot, policy and state point to it,
            // so a lazily started task already owns the slot when its body runs.
            val task = start(target)
            backupChain = null
            activeTask = task
            policy = target
            state.value = true
            onStarted()
            task.start()
            return@withLock ActiveSyncHandle(
                task = task,
                coversRequest = true,
                notifyCompletion = !replaceCompleted,
                policy = target,
            )
        }
        // Without an account any completed task is freed and queued work is dropped; the
        // placeholder still counts as covering the request.
        if (replaceCompleted && activeTask === current) {
            activeTask = null
            policy = null
        }
        backupChain = null
        status.value = null
        state.value = false
        ActiveSyncHandle(
            task = CompletableDeferred(blockRunner()),
            coversRequest = true,
            notifyCompletion = false,
            policy = request,
        )
    }

    suspend fun hasRestorePolicy(): Boolean = mutex.withLock {
        val task = activeTask
        val current = policy
        !signingOut && task != null && !task.isCompleted && current != null && current.runRestore
    }

    suspend fun isTaskReady(): Boolean = mutex.withLock {
        val task = activeTask
        !signingOut && task != null && !task.isCompleted
    }

    suspend fun hasBackupChain(): Boolean = mutex.withLock {
        // True even when no task holds the slot, for example after a blocked resume.
        backupChain != null
    }

    suspend fun runWithInterruption(
        canContinue: (SyncRunPolicy) -> Boolean,
        onInterrupted: (SyncRunPolicy) -> Unit,
        recover: suspend (SyncRunPolicy) -> Unit,
    ): SyncRunPolicy? {
        val interrupted = mutex.withLock {
            if (signingOut) return@withLock null
            // Only a running, not yet cancelled task with a known policy that canContinue rejects
            // is interrupted.
            val task = activeTask?.takeUnless { it.isCompleted } ?: return@withLock null
            if (task.isCancelled) return@withLock null
            val current = policy ?: return@withLock null
            if (canContinue(current)) return@withLock null
            task.cancel(NetworkUnavailableException())
            // Checked again because cancelling a task that completed in the meantime leaves it not
            // cancelled, and then nothing is reported.
            if (task.isCancelled) {
                status.value = BlockReason.WaitingNetwork
                state.value = false
                InterruptedSync(task, current)
            } else {
                null
            }
        } ?: return null
        try {
            onInterrupted(interrupted.policy)
        } finally {
            // Join, release and recover run outside the lock and under NonCancellable so they
            // finish even if onInterrupted throws or the caller is cancelled.
            withContext(NonCancellable) {
                interrupted.task.join()
                // With a chain queued the completed task stays in the slot so the chain can take
                // over; otherwise the slot is freed before recover runs.
                tryReleaseTask(interrupted.task, null)
                recover(interrupted.policy)
            }
        }
        return interrupted.policy
    }

    /**
     * Runs the block under the lock while [task] still owns the slot and no sign out runs;
     * returns whether it ran.
     */
    suspend fun runWhile(task: Deferred<SyncResult>, block: suspend () -> Unit): Boolean = mutex.withLock {
        if (signingOut || activeTask !== task) {
            false
        } else {
            block()
            true
        }
    }

    /**
     * A local change or reset makes a waiting-network block stale, so the request that follows
     * decides again; a reset also drops work queued behind no running task.
     */
    suspend fun onTrigger(trigger: SyncTrigger) = mutex.withLock {
        if (!signingOut) {
            if (status.value == BlockReason.WaitingNetwork) {
                status.value = null
            }
            if (trigger == SyncTrigger.LOCAL_RESET && activeTask == null) {
                backupChain = null
            }
        }
    }

    suspend fun notifyLocalStorageFull() = mutex.withLock {
        if (!signingOut) {
            status.value = BlockReason.LocalStorageFull
        }
    }

    suspend fun notifyWaitingNetwork() = mutex.withLock {
        if (!signingOut) {
            status.value = BlockReason.WaitingNetwork
        }
    }

    suspend fun resolveSyncPolicy(
        task: Deferred<SyncResult>,
        fallback: SyncRunPolicy,
    ): SyncRunPolicy = mutex.withLock {
        // Returns the policy as widened by joining requests while the task owns the slot;
        // otherwise the caller's fallback.
        if (activeTask === task) {
            policy ?: fallback
        } else {
            fallback
        }
    }

    suspend fun releaseBackupChain(
        task: Deferred<SyncResult>,
        loadRetained: suspend () -> Set<String>,
    ) = mutex.withLock {
        if (activeTask !== task) return@withLock
        val chain = backupChain ?: return@withLock
        // only selective restores with explicit targets need pruning
        if (chain.policies.none { it.runRestore && it.restoreDocUuids != null }) return@withLock
        val retained = chain.retainOnly(loadRetained())
        // The chain is reassigned only when retainOnly returns a value that is not equal to the
        // current chain.
        if (retained != chain) {
            backupChain = retained
        }
    }

    suspend fun removeBackupEntry(target: String) = mutex.withLock {
        // A missing chain stays null.
        backupChain = backupChain?.without(target)
    }

    suspend fun runIfNotSigningOut(block: suspend () -> Unit): Boolean = mutex.withLock {
        if (signingOut) {
            false
        } else {
            block()
            true
        }
    }

    suspend fun tryReleaseTask(
        task: Deferred<SyncResult>,
        inheritedPolicy: SyncRunPolicy?,
    ): Boolean = mutex.withLock {
        // Returns whether work remains after the release, so the caller knows whether it is done.
        val current = activeTask
        if (current !== task) {
            // For a task that no longer owns the slot, reports whether another task or a queued
            // chain exists.
            return@withLock current != null || backupChain != null
        }
        if (inheritedPolicy != null) {
            backupChain = backupChain?.with(inheritedPolicy) ?: BackupChain(inheritedPolicy)
        }
        // Example: no chain and no inherited policy frees the slot and returns false; an inherited
        // policy P makes the chain [P], keeps the completed task in the slot and returns true.
        if (backupChain == null) {
            activeTask = null
            policy = null
            state.value = false
            false
        } else {
            true
        }
    }

    suspend fun signOutAndRestore(
        action: () -> Unit,
        cleanup: suspend () -> Unit,
    ) {
        // The caller either owns the sign out and runs cleanup, or waits until another owner
        // finishes.
        val handle = beginSignOut(action)
        restoreTask(handle, cleanup)
    }

    suspend fun resumeBackupChain(
        accountId: String?,
        canRun: (SyncRunPolicy) -> Boolean,
        onBlocked: (SyncRunPolicy) -> Unit,
        start: suspend (SyncRunPolicy) -> Deferred<SyncResult>,
        onStarted: () -> Unit,
    ): ActiveSyncHandle? = mutex.withLock {
        // Runs only when no task holds the slot, which tryReleaseTask ensures only when no chain
        // remains, so this picks up chains left after a blocked request or an interruption.
        if (signingOut || activeTask != null) return@withLock null
        val next = backupChain?.next() ?: return@withLock null
        if (!accountId.isNullOrBlank()) {
            if (!canRun(next)) {
                status.value = BlockReason.WaitingNetwork
                state.value = false
                onBlocked(next)
                // The chain is kept while blocked, so a later call can retry the same policy.
                return@withLock ActiveSyncHandle(
                    task = CompletableDeferred(blockRunner()),
                    coversRequest = true,
                    notifyCompletion = false,
                    policy = next,
                    blockedByNetwork = true,
                )
            }
            status.value = null
            val task = start(next)
            backupChain = null
            activeTask = task
            policy = next
            state.value = true
            onStarted()
            task.start()
            return@withLock ActiveSyncHandle(
                task = task,
                coversRequest = true,
                notifyCompletion = true,
                policy = next,
            )
        }
        // Without an account queued work is dropped and null is returned, as when nothing was
        // queued.
        backupChain = null
        status.value = null
        state.value = false
        null
    }

    /**
     * Built by startOrReuseSync and resumeBackupChain; its flags record which branch produced it,
     * and task holds a placeholder whenever nothing ran for the request.
     */
    data class ActiveSyncHandle(
        val task: Deferred<SyncResult>,
        val coversRequest: Boolean,
        val notifyCompletion: Boolean,
        val policy: SyncRunPolicy,
        val skippedBecauseActive: Boolean = false,
        val blockedByNetwork: Boolean = false,
        val pendingDemandRecorded: Boolean = false,
        val ownerChainDrained: Boolean = false,
        val freshBackupAdmissionRequested: Boolean = false,
    ) {
        /** The run's result, or the placeholder result when nothing ran for this request. */
        val resultDeferred: Deferred<SyncResult> get() = task

        /** A pass that actually ran (or joined) a sync covering the request. */
        val countsAsSync: Boolean
            get() = coversRequest && !skippedBecauseActive && !blockedByNetwork && !ownerChainDrained

        /** The result is a placeholder of a request that was skipped or waits for the network. */
        fun isStandalone(): Boolean = skippedBecauseActive || blockedByNetwork

        /** The running task does not cover the request; it was queued behind it with its policy. */
        fun requiresPolicyUpdate(): Boolean = !coversRequest

        /** The owner's chain drained; the placeholder result belongs to no run. */
        fun isDiscarded(): Boolean = ownerChainDrained

        /** Demand was recorded for a later run beside this one. */
        fun hasExtraPolicy(): Boolean = pendingDemandRecorded
    }

    /**
     * Carries the cancelled task and its policy out of the lock in runWithInterruption.
     */
    data class InterruptedSync(
        val task: Deferred<SyncResult>,
        val policy: SyncRunPolicy,
    )

    /**
     * Only the handle of the caller that began the sign out has ownsCleanup set and carries the
     * task to join.
     */
    data class SignOutHandle(
        val generation: Long,
        val task: Deferred<SyncResult>?,
        val completion: CompletableDeferred<Unit>,
        val ownsCleanup: Boolean,
    )
}
