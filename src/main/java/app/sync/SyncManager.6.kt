package app.sync

import android.content.Context
import app.auth.AuthErrorClassifier
import app.logging.SyncLog
import app.sync.errors.isIgnorable
import app.sync.errors.isRecoverableAuthorization
import app.sync.errors.isTransient
import app.sync10.SyncResult
import app.sync10.SyncStatus
import app.sync11.SyncResultStore
import app.sync9.SyncController
import app.sync9.mergeResults
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

object SyncManager {
    private val syncScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val accountName = MutableStateFlow<String?>(null)
    val syncController = SyncController()
    val resultStore = SyncResultStore()
    val lock = Any()

    suspend fun doSync(
        applicationContext: Context,
        syncConfig: SyncRunPolicy,
        silent: Boolean,
        force: Boolean,
        handle: SyncController.ActiveSyncHandle?
    ): SyncResult {
        // The context is kept as the application context because coroutines launched on syncScope
        // may outlive the caller.
        val context = applicationContext.applicationContext
        val results = ArrayList<SyncResult>()
        var pendingHandle = handle
        var lastPolicy: SyncRunPolicy? = null
        var synced = false
        var retried = false

        // Runs sync passes until the controller no longer asks for another one.
        while (true) {
            var activeHandle: SyncController.ActiveSyncHandle? = null
            try {
                // A handle passed in is used only for the first pass. Every later pass starts a
                // new sync, with the retry flag set once a requeue has happened.
                val current = pendingHandle?.also { pendingHandle = null }
                    ?: startSync(context, syncConfig, silent, force, retried)
                activeHandle = current
                val result = current.resultDeferred().await()
                if (current.isStandalone()) return result
                if (current.requiresPolicyUpdate()) {
                    handlePolicyChange(context, current.policy)
                    return result
                }
                if (current.countsAsSync) {
                    synced = true
                    lastPolicy = current.policy
                }
                // Until some pass counts as a sync, each result is returned at once, without
                // merging or follow-up.
                if (!synced) return result
                // Discarded passes can still requeue, but their results stay out of the merged
                // result.
                if (!current.isDiscarded()) results.add(result)

                var nextPolicy: SyncRunPolicy? = null
                val connected = checkConnectivity(context)
                if (shouldReset(current.policy, connected)) {
                    nextPolicy = SyncRunPolicy.fullSync()
                } else if (connected) {
                    val policy = current.policy
                    if (policy.isManual() && policy.verbose) SyncLog
                }
                followUpPolicy(context, result)?.let { update ->
                    val existing = nextPolicy
                    // A follow-up policy is merged into a reset policy instead of replacing it, so
                    // neither one is lost.
                    nextPolicy = if (existing != null) mergePolicies(existing, update) else update
                }
                if (current.hasExtraPolicy()) {
                    extraPolicy(context, current.policy, result)?.let { update ->
                        val existing = nextPolicy
                        nextPolicy = if (existing != null) mergePolicies(existing, update) else update
                    }
                }
                if (result.status() == SyncStatus.Success) {
                    // A blank account name is treated the same as no account.
                    val name = accountName.value?.takeUnless { it.isBlank() }
                    if (name != null) {
                        syncController.runWhile(current.resultDeferred()) { onSyncSucceeded(context, name) }
                    }
                }
                // When the controller accepts a requeue, the loop runs another pass. Otherwise
                // this pass ends the run.
                if (syncController.requeue(current.resultDeferred(), nextPolicy)) {
                    retried = true
                    continue
                }
                val merged = mergeResults(results)
                // Reaching this line needs synced to be true, and lastPolicy is set at the same
                // point, so it is never null here.
                val policy = checkNotNull(lastPolicy)
                finishSync(context, policy, merged)
                resultStore.record(merged, policy)
                return merged
            } catch (error: CancellationException) {
                // The deferred is released only when this run, or the failing pass, counted as a
                // sync.
                val shouldRelease = synced || activeHandle?.countsAsSync == true
                // Apart from recoverable authorization, cancellation is rethrown so it keeps
                // propagating.
                if (!error.isRecoverableAuthorization()) {
                    if (shouldRelease) {
                        activeHandle?.resultDeferred()?.let { deferred ->
                            if (syncController.releaseNonCancellable(deferred)) {
                                val name = accountName.value
                                // onSyncFailed is launched on syncScope so it is not tied to the
                                // caller's cancelled job.
                                syncScope.launch { onSyncFailed(context, name) }
                            }
                        }
                    }
                    throw error
                }
                if (shouldRelease) {
                    activeHandle?.resultDeferred()?.let { syncController.release(it) }
                }
                clearSyncState(context)
                return emptyResult()
            } catch (error: Exception) {
                val shouldRelease = synced || activeHandle?.countsAsSync == true
                if (error.isIgnorable()) {
                    if (shouldRelease) {
                        activeHandle?.resultDeferred()?.let { syncController.release(it) }
                    }
                    return emptyResult()
                }
                if (error.isRecoverableAuthorization()) {
                    if (shouldRelease) {
                        activeHandle?.resultDeferred()?.let { syncController.release(it) }
                    }
                    return emptyResult()
                }
                // Errors that are not auth errors are rethrown after release. Auth errors are
                // handled and give an empty result.
                if (!AuthErrorClassifier.isAuthError(error)) {
                    if (shouldRelease) {
                        activeHandle?.resultDeferred()?.let { deferred ->
                            if (syncController.releaseNonCancellable(deferred)) {
                                val name = accountName.value
                                syncScope.launch { onSyncFailed(context, name) }
                            }
                        }
                    }
                    throw error
                }
                if (shouldRelease) {
                    activeHandle?.resultDeferred()?.let { syncController.release(it) }
                }
                // A transient error is reported as having a retry scheduled.
                val isRetryScheduled = error.isTransient()
                handleSyncError(context, error, syncConfig.origin(), isRetryScheduled)
                return emptyResult()
            }
        }
    }
}
