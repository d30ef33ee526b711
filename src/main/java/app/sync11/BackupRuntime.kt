package app.sync11

import android.content.Context
import android.text.format.Formatter
import app.auth.DriveAuthHelper
import app.sync.AccountState
import app.sync.NetworkConnectivityMonitor
import app.sync.SyncManager
import app.sync.SyncRunPolicy
import app.sync.repo.AccountSyncStore
import app.sync9.BlockReason
import app.sync9.SyncRepositoryFactory
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import sync.progress.SyncLaneProgress

/**
 * The sync engine's signal hub for the UI ([SyncManager.connectivityChannel]): run state, lane
 * progress, account and storage signals, and the failure signals the toasts and dialogs show.
 */
class BackupRuntime(
    private val networkMonitor: NetworkConnectivityMonitor,
    private val running: StateFlow<Boolean>,
    private val googleId: StateFlow<String?>,
    private val blockReason: StateFlow<BlockReason?>,
    private val networkAllowed: StateFlow<Boolean>,
    private val observeNetwork: (Context) -> Unit,
    private val scope: CoroutineScope,
    val store: SyncStorageUsageStore,
    private val resultStore: suspend (Context) -> Any?,
    private val statusStore: suspend (Context) -> Any?,
) {
    private val sequence = AtomicLong()

    @Volatile
    private var appContext: Context? = null
    private var uiStateFlow: StateFlow<SyncUiState>? = null
    private var usageJob: Job? = null

    private val networkUnavailable = MutableStateFlow<Sync3NetworkUnavailableSignal?>(null)
    private val terminalFailure = MutableStateFlow<Sync3TerminalFailureSignal?>(null)
    private val storageFullAccount = MutableStateFlow<String?>(null)
    private val pendingStorageFull = MutableStateFlow<Sync3StorageFullSignal?>(null)

    /** The latest account-unavailable signal; cleared when the account changes. */
    val stateHolder = MutableStateFlow<Sync3AccountUnavailableSignal?>(null)

    /** Local storage ran full during a run; the dialog clears it once shown. */
    val storageFullSignal = MutableStateFlow<Sync3PendingSignal?>(null)

    /** The result of the last finished run; the toast clears it once handled. */
    val syncStateFlow = MutableStateFlow<Sync3CompletionSignal?>(null)

    val syncCompletionFlow: StateFlow<Sync3CompletionSignal?> = syncStateFlow.asStateFlow()
    val accountUnavailableFlow: Flow<Sync3AccountUnavailableSignal> = stateHolder.filterNotNull()
    val networkUnavailableFlow: Flow<Sync3NetworkUnavailableSignal> = networkUnavailable.filterNotNull()
    /** The current network-unavailable signal, null while the network is usable for sync. */
    val networkUnavailableState: StateFlow<Sync3NetworkUnavailableSignal?> get() = networkUnavailable
    val terminalFailureFlow: Flow<Sync3TerminalFailureSignal> = terminalFailure.filterNotNull()

    /** The Drive account whose storage is full, if any. */
    val currentGoogleId: StateFlow<String?> = storageFullAccount.asStateFlow()
    val selectedAccount: StateFlow<String?> get() = currentGoogleId

    val runningFlow: StateFlow<Boolean> get() = running
    val backupFlow: StateFlow<String?> get() = googleId

    /** True while the engine waits for an allowed network. */
    val networkFlow: StateFlow<Boolean> =
        blockReason.map { it == BlockReason.WaitingNetwork }
            .stateIn(scope, SharingStarted.Eagerly, blockReason.value == BlockReason.WaitingNetwork)

    // The lanes live in SyncManager.driveRepository, which is created after this runtime.
    val backupOptionsFlow: StateFlow<SyncLaneProgress> get() = SyncManager.driveRepository.progressFlow
    val restoreOptionsFlow: StateFlow<SyncLaneProgress> get() = SyncManager.driveRepository.itemFlow

    private fun nextId(): Long = sequence.incrementAndGet()

    /** A policy waits for an allowed network (the controller keeps it); the UI is told. */
    fun enqueue(policy: SyncRunPolicy) {
        networkUnavailable.value = Sync3NetworkUnavailableSignal(policy.toFailurePresentation(), nextId())
    }

    /** A run failed on the network or must be retried: it waits for the network. */
    fun addPolicy(policy: SyncRunPolicy) = enqueue(policy)

    /** A run failed for another reason: reported as a terminal failure. */
    fun submitPolicy(policy: SyncRunPolicy) = reportTerminalFailure(policy)

    fun send(policy: SyncRunPolicy) = enqueue(policy)

    fun sendNow(policy: SyncRunPolicy) = enqueue(policy)

    fun reportTerminalFailure(policy: SyncRunPolicy) {
        terminalFailure.value =
            Sync3TerminalFailureSignal(policy.toFailurePresentation(), System.currentTimeMillis(), nextId())
    }

    /** A run that asked to be told of its end finished: the completion toast reads it. */
    fun reportCompletion(result: app.sync10.SyncResult, policy: SyncRunPolicy) {
        syncStateFlow.value = Sync3CompletionSignal(nextId(), result, policy.toFailurePresentation())
    }

    fun clearTerminalFailure() {
        terminalFailure.value = null
    }

    fun emitStorageFull() {
        storageFullSignal.value = Sync3PendingSignal(nextId())
    }

    /** Marks the Drive storage of [googleId] as full; a user-started run also gets the dialog. */
    fun setGoogleId(googleId: String, userInitiated: Boolean) {
        storageFullAccount.value = googleId
        if (userInitiated) {
            pendingStorageFull.value = Sync3StorageFullSignal(nextId(), googleId)
        }
    }

    /**
     * Drops the storage-full state of [googleId] (of any account when null, which also drops the
     * account-unavailable signal) and tells whether one was set.
     */
    fun consumeSignal(googleId: String?): Boolean {
        val account = storageFullAccount.value
        if (googleId == null) {
            stateHolder.value = null
        } else if (account != googleId) {
            return false
        }
        storageFullAccount.value = null
        pendingStorageFull.value = null
        return account != null
    }

    /** The account-unavailable signal [signalId] was handled; a newer one stays. */
    fun consume(signalId: Long) {
        if (stateHolder.value?.id == signalId) stateHolder.value = null
    }

    fun updateState(state: AccountState, preserveDeleteIntent: Boolean) {
        stateHolder.value = Sync3AccountUnavailableSignal(nextId(), state, preserveDeleteIntent)
    }

    /** The network came back: the waiting signal is dropped. */
    fun reset() {
        networkUnavailable.value = null
    }

    /** The network changed: the UI's view of the allowed network is refreshed. */
    fun notifyChanged() {
        appContext?.let(observeNetwork)
    }

    /** Re-reads the Drive space the account uses, unless a read is already running. */
    fun requestBackup(googleId: String, force: Boolean) {
        val context = appContext ?: return
        synchronized(this) {
            if (!force && usageJob?.isActive == true) return
            usageJob = scope.launch {
                val bytes = runCatching {
                    SyncRepositoryFactory.createRepository(context, googleId).calculateUsedBytes()
                }.getOrNull() ?: return@launch
                store.recordSpaceUsed(bytes, googleId)
            }
        }
    }

    @JvmName("readAccountNameOf")
    fun readAccountName(context: Context): String? = Companion.readAccountName(context)

    fun formatBytes(context: Context, bytes: Long): String = Formatter.formatFileSize(context, bytes)

    fun attach(context: Context): Flow<SyncUiState> = uiState(context)

    fun syncStateFlow(context: Context): StateFlow<SyncUiState> = uiState(context)

    fun uiState(context: Context): StateFlow<SyncUiState> {
        val app = context.applicationContext
        appContext = app
        observeNetwork(app)
        return synchronized(this) { uiStateFlow ?: buildUiState(app).also { uiStateFlow = it } }
    }

    fun storageQuotaFlow(context: Context): Flow<app.drive2.DriveStorageQuota?> {
        appContext = context.applicationContext
        val loader = StorageQuotaLoader(context, this)
        return combine(googleId, store.quotaFlow) { id, quota -> loader(id, quota) }
    }

    /** The per-item sync marks of the home list, for the current account. */
    internal fun start(context: Context): Flow<SyncHomeItemState> {
        val app = context.applicationContext
        appContext = app
        val mapper = HomeItemStateMapper(this)
        return googleId.flatMapLatest { id ->
            if (id.isNullOrBlank()) {
                flowOf(SyncHomeItemState())
            } else {
                combine(
                    SyncManager.fetchSyncResult(app).stateStore.observeItems(id, HOME_STATES),
                    SyncManager.driveRepository.reconciliationFlow
                ) { rows, progress -> mapper(rows, progress) }
            }
        }
    }

    private fun buildUiState(context: Context): StateFlow<SyncUiState> {
        val accountRow = googleId.flatMapLatest { id ->
            if (id.isNullOrBlank()) flowOf(null)
            else (statusStore(context) as AccountSyncStore).accountDao.observeAccount(id)
        }
        val restorable = googleId.flatMapLatest { id ->
            if (id.isNullOrBlank()) flowOf(0)
            else SyncManager.fetchSyncResult(context).stateStore.observeItems(id, listOf("restorable"))
                .map { rows -> rows.count { it.itemType == "document" } }
        }
        val signals = combine(
            networkUnavailable, terminalFailure, storageFullAccount, pendingStorageFull, storageFullSignal
        ) { network, failure, fullAccount, full, localFull -> Signals(network, failure, fullAccount, full, localFull) }
        val lanes = combine(backupOptionsFlow, restoreOptionsFlow, running) { b, r, run -> Triple(b, r, run) }
        val gate = combine(blockReason, networkAllowed) { reason, allowed -> reason to allowed }
        return combine(googleId, lanes, gate, signals, combine(accountRow, restorable) { a, c -> a to c }) {
                id, (backup, restore, isRunning), (reason, allowed), s, (account, count) ->
            SyncUiState(
                googleId = id,
                isRunning = isRunning,
                backup = backup,
                restore = restore,
                blockedReason = reason,
                networkAllowed = allowed,
                networkUnavailable = s.network,
                terminalFailure = s.failure,
                driveStorageFull = id != null && s.fullAccount == id,
                pendingStorageFull = s.full,
                pendingLocalStorageFull = s.localFull,
                restorableCount = count,
                lastBackupAt = account?.lastBackupAt ?: 0L,
                lastRestoredAt = account?.lastRestoreAt ?: 0L,
            )
        }.stateIn(scope, SharingStarted.Eagerly, SyncUiState(googleId = googleId.value))
    }

    private data class Signals(
        val network: Sync3NetworkUnavailableSignal?,
        val failure: Sync3TerminalFailureSignal?,
        val fullAccount: String?,
        val full: Sync3StorageFullSignal?,
        val localFull: Sync3PendingSignal?,
    )

    companion object {
        private val HOME_STATES = listOf("pending", "dirty", "restorable", "restore_requested", "restoring", "restored", "synced", "failed")

        /** The signed-in account id the quota and usage are kept under. */
        @JvmStatic
        fun readAccountName(context: Context): String? =
            DriveAuthHelper.getGoogleId(context.applicationContext)?.takeIf { it.isNotBlank() }
    }
}
