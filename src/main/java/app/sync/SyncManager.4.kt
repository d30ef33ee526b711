package app.sync

import ai.document.actions.ResultSupplier
import android.content.Context
import app.auth.DriveAuthHelper
import app.data.AccountCache
import app.drive2.DriveStorageQuota
import app.logging.DriveLog
import app.sync.errors.AccountUnavailableException
import app.sync.errors.LocalStorageFullException
import app.sync.network.ComposeUserProfile
import app.sync.network.DriveStatus
import app.sync.network.NetworkGate
import app.sync10.ResultStatus
import app.sync10.SyncResult
import app.sync9.SyncRepositoryFactory
import app.sync9.pendingLocalEditId
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

object SyncManager {

    /**
     * Missing and blank stored account names both yield the default profile without touching the
     * repository.
     */
    suspend fun getAccountPortion(context: Context): ComposeUserProfile? {
        val appContext = context.applicationContext
        val accountId = DriveAuthHelper.getStoredAccountName(appContext)
            ?: return ComposeUserProfile.DEFAULT
        if (accountId.isBlank()) return ComposeUserProfile.DEFAULT
        val accountRepository = fetchSyncResult(context).repository()
        return accountRepository.getAccountInfo(accountId)
    }

    suspend fun requestExplicitSync(context: Context): Boolean {
        val appContext = context.applicationContext
        val accountContext = appContext.applicationContext
        // Fails when there is no active account, or when the visibility check returns false. If
        // the check returns null, this counts as no error.
        val error = if (DriveAuthHelper.getActiveAccountName(accountContext) == null) {
            AccountUnavailableException("explicit sync no stored account", null)
        } else if (DriveAuthHelper.getActiveAccountName(accountContext)
                ?.let { DriveAuthHelper.checkAccountVisibility(accountContext, it) } == false
        ) {
            AccountUnavailableException("explicit sync stored account missing", null)
        } else {
            null
        }
        if (error == null) {
            return true
        }
        // Reports the failure as explicit and returns false, so the caller gets false only after
        // the error has been handled.
        handleSyncError(
            appContext,
            error,
            AccountState.Explicit,
            false
        )
        return false
    }

    suspend fun fetchAccountInfo(context: Context): DriveStorageQuota? {
        val appContext = context.applicationContext
        // These holders let the scoped jobs write results back for this method to read after
        // runInScope returns.
        val accountId = Ref.ObjectRef<String?>()
        runInScope(appContext, PrivateComposable(accountId))
        val account = accountId.element ?: return null
        val info = try {
            SyncRepositoryFactory.createRepository(appContext, account).fetchQuota()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            DriveLog.e("SyncManager", "refreshStorageQuota failed: ${error.message}")
            return null
        }
        val hasStorage = Ref.BooleanRef()
        val storageFull = Ref.BooleanRef()
        // The job sets storageFull and hasStorage, and both are read only after runInScope
        // returns.
        runInScope(appContext, ForceRefreshRequest(account, appContext, info, storageFull, hasStorage))
        DriveLog.d("SyncManager", "refreshStorageQuota fetched hasStorage=${hasStorage.element}")
        if (storageFull.element) {
            scope.launch(block = SystemUiKt(appContext, account))
        }
        // The fetched quota is returned only when the job marked storage as present.
        return if (hasStorage.element) info else null
    }

    /**
     * Returns true only when an active account exists but is not visible. That error is reported
     * silently. Every other path returns false.
     */
    suspend fun syncIfVisible(context: Context): Boolean {
        val appContext = context.applicationContext
        if (DriveAuthHelper.getActiveAccountName(appContext) == null) {
            return false
        }
        if (DriveAuthHelper.getActiveAccountName(appContext)?.let {
                DriveAuthHelper.checkAccountVisibility(
                    appContext,
                    it
                )
            } == false) {
            val error = AccountUnavailableException("stored account not visible on foreground", null)
            handleSyncError(appContext, error, AccountState.Silent, false)
            return true
        }
        saveGoogleAccountId(appContext)
        isAccountVisible(appContext)
        return false
    }

    suspend fun isAccountVisible(context: Context): Any? {
        val holder = Ref.ObjectRef<Any?>()
        val ready = backupService.checkSyncCondition(
            PostConfirmationDialogComposable(context, holder)
        )
        // Null whenever the sync condition is not ready, even if the holder was filled.
        return if (!ready) null else holder.element
    }

    suspend fun processEntriesAll(
        context: Context,
        tokens: List<String>
    ) {
        runInScope(context, ReadUrisPostJob(tokens, context))
    }

    // Reports a full local storage for a policy that moves data; returns true when it was reported.
    private suspend fun failIfStorageFull(context: Context, policy: SyncRunPolicy): Boolean {
        if (!policy.upload && !policy.download) {
            return false
        }
        val accountName = DriveAuthHelper.getStoredAccountName(context)
        // A blank stored name is treated the same as no account.
        if (accountName == null || accountName.isBlank()) {
            return false
        }
        if (hasEnoughStorage(context)) {
            return false
        }
        onSyncFailed(policy, LocalStorageFullException())
        return true
    }

    private suspend fun maybeSync(
        context: Context,
        result: SyncResult
    ): SyncRunPolicy? {
        // A policy can result only from a successful result with a pending local edit.
        if (result.status != ResultStatus.Success) {
            return null
        }
        val hasPendingEdit = pendingLocalEditId(context) != null
        if (!hasPendingEdit) {
            return null
        }
        val accountId = getPendingGoogleId(context)
        val loginStatus = driveRepository
        if (accountId != null) {
            // When isAccountReady returns true, the pending operation is dropped and the counters
            // are reset.
            if (isAccountReady(context, accountId)) {
                loginStatus.resetCounters()
                DriveLog.d("SyncManager", "pending operation suppressed: account not ready")
                return null
            }
        }
        val cache = AccountCache.getInstance(context.applicationContext)
        val backupExists = hasBackup(cache.isDisabled, cache.isDisabledInit)
        val cleanEnabled = cache.isCleanEnabled
        val autoPolicy = SyncRunPolicy.NONE
        val syncPolicy = SyncRunPolicy.clean(backupExists, cleanEnabled)
        val compose = backupExists && NetworkGate.isAllowedByPolicy(context, syncPolicy, DriveStatus.LOCAL_EDIT)
        // A clean policy is returned only when a backup exists and the network gate allows
        // local-edit traffic.
        val backupOnly = if (hasPendingEdit && backupExists && compose) {
            SyncRunPolicy.clean(true, cleanEnabled)
        } else {
            null
        }
        return if (backupOnly != null) {
            DriveLog.d("SyncManager", "auto-restore after remote commit")
            backupOnly
        } else {
            loginStatus.resetCounters()
            null
        }
    }

    suspend fun processEntries(context: Context, tokens: List<String>) {
        runInScope(context, AuthStateLifecycle(tokens, context))
    }

    private suspend fun runWithOptions(context: Context, apiToken: SyncRunPolicy) {
        runInScope(context, RestoreCatalogGuard(apiToken, context))
    }

    suspend fun performSync(appContext: Context) {
        val context = appContext.applicationContext
        val googleAccountId = DriveAuthHelper.getStoredAccountName(context)
        // The handle is created and progress is reset before the status job is launched, so the
        // job starts from that state.
        val handle = backupService.beginSignOut(ResultSupplier(context, 1))
        driveRepository.resetProgress(true, true)
        scope.launch(block = SyncStatusJob(handle, context, googleAccountId))

        // The elapsed time covers only refreshAuth, because launch does not wait for the status
        // job.
        val startedAt = System.currentTimeMillis()
        DriveAuthHelper.refreshAuth(context)
        DriveLog.d("SyncManager", "sync request elapsed ${System.currentTimeMillis() - startedAt}ms")
    }

}
