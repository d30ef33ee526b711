package app.sync

import android.content.Context
import android.net.ConnectivityManager
import android.os.SystemClock
import app.actions.DeferredAction
import app.auth.DriveAuthHelper
import app.click.SecondaryViewClickAction
import app.log.DriveLog
import app.sync.network.DriveStatus
import app.sync.network.NetworkGate
import app.sync.network.ResumeRecord
import app.sync10.ResultStatus
import app.sync10.SyncResult
import app.sync3.SyncAccountUpdateDto
import app.sync9.BlockReason
import app.sync9.Sync3Repositories
import app.sync9.SyncController
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncHomeActivity

// Drive sync helpers: auto-sync after a successful run, remote account checks,
// network callback registration, item processing and sync failure handling.
object SyncManager {

    private val scope = CoroutineScope(Dispatchers.IO)
    private val driveRepository = SyncStoreProvider.syncProgressStore
    private val accountFlow = Sync3Repositories.googleId()
    private val accountFlow2 = SyncStoreProvider.blockReason
    private val backupService = SyncStoreProvider.syncController

    private val errorScope = Mutex()
    private val driveClient = ResumeRecord()
    private val launchMutex = Mutex()
    private var cachedResult: Boolean? = null
    private var monitorJob: Job? = null
    private var remoteJob: Job? = null
    private var retryJob: Job? = null
    private val lock = Any()
    private val dataStore = Mutex()
    private val connectivityChannel = SyncStoreProvider.backupRuntime
    private var isRunning = false


    suspend fun runAutoSync(context: Context, policy: SyncRunPolicy, result: SyncResult) {
        // Auto-sync follows only a successful run, never while waiting for network, and only on an
        // allowed network.
        if (result.status != ResultStatus.Success) return
        if (accountFlow2.value == BlockReason.WaitingNetwork) return
        if (!NetworkGate.isActiveNetworkAllowed(context, DriveStatus.POST_SUCCESS)) return

        // This runs before the account lookup, so it happens even when no Google id is stored.
        dispatchUpdate(context, policy.networkResume)
        val googleId = DriveAuthHelper.getGoogleId(context.applicationContext) ?: return
        if (!googleId.isBlank()) {
            val resume = syncStoredAccount(context)
            if (resume.isNotEmpty()) launchSyncJob(context, googleId)
        }
    }

    suspend fun checkRemoteAccount(
        activity: SyncHomeActivity,
        accountName: String,
        googleId: String,
    ): Boolean {
        val acc = Ref.ObjectRef<SyncAccountUpdateDto?>()
        val result = backupService.checkSyncCondition(
            AdSlot(activity.applicationContext, accountName, googleId, acc),
        )
        if (!result) {
            DriveLog
            return false
        }
        // A check that passes but leaves no DTO gives false.
        return acc.element?.googleId == googleId
    }

    // True when the last trigger was at most 5 seconds ago; the stored timestamp is consumed.
    suspend fun isRecentlyTriggered(): Boolean = errorScope.withLock {
        val triggeredAt = driveClient.timestamp
        val now = SystemClock.elapsedRealtime()
        // A trigger time later than now gives a negative difference and does not count as recent.
        val recent = triggeredAt != null && now - triggeredAt in 0L..5000L
        // Any stored time is cleared, stale or not, so a second call right after always returns
        // false.
        if (triggeredAt != null) driveClient.timestamp = null
        recent
    }

    suspend fun hasRemoteUpdate(
        context: Context,
        block: suspend (String, Sync3Repositories) -> Boolean,
    ): Boolean {
        val appCtx = context.applicationContext
        val acc = Ref.ObjectRef<Pair<String, Sync3Repositories>?>()
        runBlockOn(appCtx, CurrentAccountRemoteCopyLambda(acc))
        // With no current account the caller's block is never run.
        val (googleId, repo) = acc.element ?: return false
        val repoResult = block(googleId, repo)
        val remoteResult = Ref.BooleanRef()
        runBlockOn(appCtx, RemoteCopyCheckCoroutine(remoteResult, googleId))
        // The remote check runs even when the block returned false; both must be true.
        return repoResult && remoteResult.element
    }

    @Synchronized
    fun clearSyncState(context: Context) {
        // The callback is registered at most once per process. The flag is set only after
        // registration succeeds, so a call after a failed registration tries again.
        if (isRunning) return
        val appContext = context.applicationContext
        val connMgr = appContext.getSystemService("connectivity") as ConnectivityManager
        val callback = NetworkCallback(appContext)
        try {
            connMgr.registerDefaultNetworkCallback(callback)
            isRunning = true
            DriveLog
        } catch (e: Exception) {
            DriveLog
        }
    }

    suspend fun launchSyncJob(context: Context, accountName: String) {
        if (accountName.isBlank()) return
        launchMutex.withLock {
            // The mutex makes this check and the launch one step, so concurrent callers start at
            // most one active job.
            if (remoteJob?.isActive == true) return
            val appCtx = context.applicationContext
            remoteJob = scope.launch(block = ClassModel(appCtx, accountName))
        }
    }

    suspend fun processItem(
        context: Context,
        policy: SyncRunPolicy,
        isInternal: Boolean,
        verifyBeforeSync: Boolean,
        isInitialSync: Boolean,
    ): SyncController.ActiveSyncHandle {
        val currentRepo = driveRepository
        val googleId = accountFlow.value?.takeUnless { it.isBlank() }
        // The revision is read before startSync so that both advance calls below use the pre-sync
        // value.
        val revision = currentRepo.getRevision()
        val onComplete = SecondaryViewClickAction(context, 2)
        val onRecurse = SyncRecurseCallback(verifyBeforeSync, policy, context)
        val onItemDone = AdLoadHandler(context, googleId)
        val onStop = DeferredAction(context, 1)
        val result = backupService.startSync(
            policy, googleId, onComplete, onRecurse, onItemDone, onStop,
            isInternal, isInitialSync,
        )
        // Both flags may be set; then both repository updates run in this order.
        if (result.freshBackupAdmissionRequested) {
            currentRepo.advanceRevision(revision)
            DriveLog
        }
        if (result.pendingDemandRecorded) {
            currentRepo.advanceAndCommit(revision)
            DriveLog
        }
        return result
    }

    suspend fun handleSyncError(
        context: Context,
        error: Exception,
        state: AccountState,
        preserveDeleteIntent: Boolean,
    ) {
        DriveLog
        val googleId = DriveAuthHelper.getGoogleId(context.applicationContext)
        // The pending id is stored only when the delete intent is preserved and the id is
        // non-blank.
        if (preserveDeleteIntent && googleId != null) {
            val pendingId = googleId.takeUnless { it.isBlank() }
            if (pendingId != null) {
                context.applicationContext.getSharedPreferences("sync3_remote_generation_recovery", 0)
                    .edit().putString("pending_google_id", pendingId).apply()
            }
        }
        val accountClear = AccountUnavailableCleanup(context, googleId, preserveDeleteIntent)
        backupService.signOutAndRestore(FilterListAdapter(0), SignOutAction(accountClear, null))
        // The state update comes after sign-out and restore have been started.
        connectivityChannel.updateState(state, preserveDeleteIntent)
    }

    suspend fun onSyncFailed(policy: SyncRunPolicy, error: Exception) {
        driveRepository.resetCounters()
        backupService.notifyLocalStorageFull()
        connectivityChannel.emitStorageFull()
        DriveLog
    }
}
