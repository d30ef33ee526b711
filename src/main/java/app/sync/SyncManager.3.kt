package app.sync

import android.content.Context
import app.data.AccountCache
import app.flow.Flow3
import app.sync.network.ResumeLanes
import app.sync.network.ResumeState
import app.sync10.ResultStatus
import app.sync10.SyncResult
import app.sync11.BackupRuntime
import app.sync11.SyncStorageUsageStore
import app.sync9.BlockReason
import app.sync9.Sync3Repositories
import app.sync9.SyncController
import app.coroutine.CoroutineResult
import sync.progress.SyncProgressStore

object SyncManager {
    lateinit var driveRepository: SyncProgressStore
    lateinit var cacheStore: SyncStorageUsageStore
    lateinit var accountFlow: Flow3<String?>
    lateinit var accountFlow2: Flow3<BlockReason?>
    lateinit var configStore: Flow3<Any?>
    lateinit var backupService: SyncController
    lateinit var connectivityChannel: BackupRuntime
    @JvmField
    var activeJob: CoroutineResult? = null
    @JvmField
    var pendingJob: CoroutineResult? = null
    @JvmField
    var pendingFlag: Boolean? = null

    suspend fun restoreOnLaunch(context: Context): Any? {
        val appContext = context.applicationContext
        val progressStore = driveRepository
        val revision = progressStore.revision
        // With a backup chain present, reconciliation is skipped and the count stays 0, so launch
        // never takes the early default-config return.
        val completed: Int = if (backupService.hasBackupChain()) 0 else progressStore.reconcileCompleted(revision)
        if (completed > 0) return defaultConfig()

        var knownUuids: Set<String> = emptySet()
        runWithCallback(appContext) { repos, _ ->
            knownUuids = (repos as Sync3Repositories).legacyStore.getKnownIds()
        }

        if (knownUuids.isEmpty()) return commitOrRetry(appContext, SyncRunPolicy.defaultPolicy())

        var confirmed = false
        runWithCallback(appContext) { repos, _ ->
            confirmed = (repos as Sync3Repositories).legacyStore.containsAll(knownUuids)
        }
        // If the legacy store no longer holds every known id, no targeted restore is built and the
        // default policy runs instead.
        if (!confirmed) return commitOrRetry(appContext, SyncRunPolicy.defaultPolicy())

        progressStore.addPendingItems(knownUuids)
        val uuids = knownUuids

        if (uuids.isEmpty()) throw IllegalArgumentException("sync3 known auto restore requires document uuids")
        // Restore-only run limited to the known documents, committed at once, with no resume lanes
        // carried over.
        return commitOrRetry(
            appContext,
            SyncRunPolicy(
                runBackup = false,
                runRestore = true,
                restoreDocUuids = uuids,
                accountState = AccountState.Explicit,
                restoreTrigger = RestoreTrigger.User,
                commitMode = CommitMode.Committed,
                resumeState = ResumeState.fromLanes(ResumeLanes.NONE)
            )
        )
    }

    suspend fun checkRestoreStatus(context: Context, accountId: String): Any? {
        val repos: Sync3Repositories = fetchSyncResult(context) as Sync3Repositories
        val accountInfo = repos.leaseStore.getAccountInfo(accountId)
        val cache = AccountCache.getInstance(context.applicationContext)
        // Automatic lanes follow the cached auto settings, while manual restore is always allowed
        // and manual backup follows only the backup switch.
        val cacheEnabled = ResumeLanes(
            backup = autoBackupAllowed(cache.backupEnabled, cache.autoBackupEnabled),
            restore = cache.autoRestoreEnabled
        )
        val backupEnabled = ResumeLanes(
            backup = cache.backupEnabled,
            restore = true
        )
        val manualEnabled = accountInfo.manual.and(backupEnabled)
        var state = ResumeState(
            automatic = accountInfo.automatic.and(cacheEnabled),
            manual = manualEnabled,
            manualBulkRestore = accountInfo.manualBulkRestore && manualEnabled.restore
        )
        // Lanes the account asked for but settings refused are reported, even when nothing remains
        // to run.
        val remaining = accountInfo.minus(state)
        dispatchUpdate(context, remaining)
        if (state.isEmpty) return null
        var restoreUuids: Set<String>? = null
        if (state.manual.restore) {
            // Manual restore replaces the automatic restore lane, while automatic backup is kept.
            val manualOnly = state.copy(automatic = ResumeLanes(state.automatic.backup, false))
            if (!state.manualBulkRestore) {
                val pendingIds = repos.legacyStore.getPendingIds(accountId)
                restoreUuids = pendingIds
                if (pendingIds.isNotEmpty()) {
                    // Pending ids are claimed before the policy is returned, so the run restores
                    // exactly this set.
                    repos.claimStore.claim(accountId, pendingIds)
                    state = manualOnly
                } else {
                    dispatchUpdate(context, ResumeState.create(ResumeLanes.NONE, false))
                    // With nothing pending, the manual restore lane is dropped, which may leave
                    // the state empty.
                    state = manualOnly.copy(manual = ResumeLanes(manualOnly.manual.backup, false))
                }
            } else {
                state = manualOnly
            }
        }
        if (!state.isEmpty) {
            val automatic = state.automatic
            val manual = state.manual
            val lanes = automatic.or(manual)
            return SyncRunPolicy(
                runBackup = lanes.backup,
                runRestore = lanes.restore,
                restoreDocUuids = restoreUuids,
                commitMode = CommitMode.Incremental,
                resumeState = state,
                manualRestore = manual.restore
            )
        }
        // The stored account info changed meanwhile; evaluate it again.
        if (repos.leaseStore.getAccountInfo(accountId) != accountInfo) {
            return checkRestoreStatus(context, accountId)
        }
        return null
    }

    suspend fun fetchPendingRestore(context: Context, policy: SyncRunPolicy, result: SyncResult): SyncRunPolicy? {
        val blockReason = accountFlow2.value
        val status = result.status
        // A follow-up restore is only built after a successful restore run while no block reason
        // is set.
        if (blockReason != null || !policy.runRestore || status != ResultStatus.Success) return null
        val account = accountFlow.value ?: return null
        val id = if (account.isBlank()) null else account
        if (id == null) return null
        val docIds = (fetchSyncResult(context) as Sync3Repositories).legacyStore.getPendingAndClaimedIds(id)
        if (blockReason == null && policy.runRestore && status == ResultStatus.Success && docIds.isNotEmpty()) {
            // Documents still pending or claimed after the run get their own restore policy.
            return SyncRunPolicy.forDocs(docIds)
        }
        return null
    }

    suspend fun canRestore(context: Context): Boolean {
        val appContext = context.applicationContext
        val account = accountFlow.value
        val hasAccount = !account.isNullOrBlank()
        if (!hasAccount) isAccountVisible(appContext)
        val pendingAccount = getPendingGoogleId(appContext) ?: return false
        // A pending account other than the selected one is only taken when its quota is known and
        // exceeded.
        if (connectivityChannel.selectedAccount.value != pendingAccount) {
            val quota = cacheStore.getQuota(appContext, pendingAccount)
            if (quota == null || !quota.isQuotaExceeded()) return false
        }
        connectivityChannel.setGoogleId(pendingAccount, hasAccount)
        return true
    }
}
