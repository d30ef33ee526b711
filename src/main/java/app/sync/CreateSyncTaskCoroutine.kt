/*
 * Runs one sync cycle for an account, and on failure tells the sync manager before rethrowing.
 * createSyncTask wraps runSyncTask so that the drive repository's session is finished on every
 * exit, including cancellation. runSyncTask checks storage, resets progress and derives snapshot
 * flags from the policy. It then builds a SyncOrchestrator wired to SyncManager's shared stores
 * and runs it. Every caught exception is rethrown. Some failure paths call finishSync with the
 * deferred held in taskHolder, so that reference must be set before those errors can occur.
 */
package app.sync

import android.content.Context
import app.sync.errors.LocalStorageFullException
import app.sync.errors.isLocalStorageFull
import app.sync.errors.isNetworkUnavailable
import app.sync.errors.isRecoverableAuthorization
import app.sync.errors.isRemoteSessionUnavailable
import app.sync.errors.isTransient
import app.sync10.SyncResult
import app.sync9.Sync3Repositories
import app.sync9.SyncOrchestrator
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import sync.remote.RemoteSyncException
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref

internal suspend fun createSyncTask(
    policy: SyncRunPolicy,
    context: Context,
    googleId: String,
    repositories: Sync3Repositories,
    taskHolder: Ref.ObjectRef<Deferred<SyncResult>>,
): SyncResult =
    try {
        runSyncTask(policy, context, googleId, repositories, taskHolder)
    } finally {
        // NonCancellable lets finishSession run even when the surrounding coroutine is already
        // cancelled.
        withContext(NonCancellable) { SyncManager.driveRepository.finishSession() }
    }

private suspend fun runSyncTask(
    policy: SyncRunPolicy,
    context: Context,
    googleId: String,
    repositories: Sync3Repositories,
    taskHolder: Ref.ObjectRef<Deferred<SyncResult>>,
): SyncResult =
    try {
        // Storage is checked only when a backup or restore will run. The exception is thrown
        // inside the try, so it also passes through the handlers below.
        if ((policy.runBackup || policy.runRestore) && !SyncManager.hasEnoughStorage(context)) {
            throw LocalStorageFullException()
        }
        SyncManager.driveRepository.resetProgress(false, false)
        val resume = policy.networkResume
        val restore = policy.runRestore
        val docs = policy.restoreDocUuids
        val read = policy.remoteReadMode
        // Example: restore with manualRestore true and docs {a} gives false for the third and
        // fourth flags and passes {a}. With docs null it gives true for both and passes an empty
        // set.
        SyncManager.driveRepository.applyRestoredSnapshot(
            policy.runBackup,
            policy.runBackup && resume.automatic.backup && !resume.manual.backup,
            restore && (docs == null || !policy.manualRestore),
            !restore || docs == null || (!policy.manualRestore && read != CommitMode.Committed),
            restore && docs != null && resume.automatic.restore,
            if (policy.manualRestore && docs != null) docs else emptySet(),
        )
        SyncOrchestrator(
            context = context,
            googleId = googleId,
            repositories = repositories,
            driveRepository = SyncManager.driveRepository,
            recordSpaceUsed = { id, millis -> SyncManager.cacheStore.runSynchronized { recordSpaceUsed(millis, id) } },
            setQuota = { id, quota -> SyncManager.cacheStore.setQuota(context, id, quota) },
            invalidateConnectivity = { SyncManager.connectivityChannel.setGoogleId(googleId, userInitiated = false) },
            backupLastFailureReason = { null },
            restoreLastFailureReason = { null },
            networkMonitor = SyncManager.networkMonitor,
        ).runSyncCycle(policy)
    } catch (exception: CancellationException) {
        // Cancellation is rethrown untouched so it is never treated as a sync failure.
        throw exception
    } catch (exception: Exception) {
        if (exception.isLocalStorageFull()) {
            SyncManager.onSyncFailed(policy, exception)
            throw exception
        }
        // This does not return, so the later checks still run for the same exception.
        if (exception.isNetworkUnavailable()) {
            SyncManager.finishSync(context, taskHolder.requireTask(), policy, exception, false)
        }
        when {
            exception.isRecoverableAuthorization() -> throw exception

            exception.isRemoteSessionUnavailable() -> {
                SyncManager.finishSync(context, taskHolder.requireTask(), policy, exception, true)
            }
        }
        when {
            // Only the first matching branch reports a terminal failure: non-transient
            // IOExceptions or RemoteSyncExceptions.
            !exception.isTransient() && exception is IOException -> {
                SyncManager.connectivityChannel.reportTerminalFailure(policy)
            }

            exception is RemoteSyncException -> {
                SyncManager.connectivityChannel.reportTerminalFailure(policy)
            }
        }
        throw exception
    }

/**
 * Fails when no task has been stored yet, so finishSync is never reached with a missing deferred.
 */
private fun Ref.ObjectRef<Deferred<SyncResult>>.requireTask(): Deferred<SyncResult> =
    element ?: throw UninitializedPropertyAccessException("lateinit property task has not been initialized")
