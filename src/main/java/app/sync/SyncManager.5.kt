package app.sync

import Qd.y0_2
import android.content.Context
import app.sync.auth.DriveAuthHelper
import app.sync9.BlockReason
import app.sync9.SyncController
import app.sync.errors.LocalStorageFullException
import app.sync.errors.isLocalStorageFull
import app.sync.errors.isNetworkUnavailable
import app.sync.errors.isRemoteSessionUnavailable
import app.sync.flow.SyncFlows
import app.sync.log.DriveLog
import app.sync.network.DriveStatus
import app.sync.network.NetworkGate
import app.sync.network.ResumeLanes
import app.sync.network.ResumeState
import app.sync10.FileOwnershipTracker
import app.sync10.ResultStatus
import app.sync11.BackupRuntime
import app.sync.semaphore.DriveLogger
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import sync.progress.SyncProgressStore

object SyncManager {

    private val driveRepository = SyncProgressStore

    private val networkMonitor = FileOwnershipTracker

    private val dataStore = DriveLogger

    private var pendingJob: y0_2? = null

    private var activeJob: y0_2? = null

    private var pendingFlag: Boolean? = null

    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)

    private val lock = Any()

    private val backupService = SyncController

    private val connectivityChannel = BackupRuntime

    private val accountFlow = SyncFlows.flowOfAnyAccount()

    private val accountFlow2 = SyncFlows.flowOfSyncStatus()

    private val accountIdFlow = SyncFlows.flowOfSignedInAccountId()

    suspend fun runRestoreForAccount(context: Context, uuid: String, trigger: AccountState): Any {
        val applicationContext = context.applicationContext
        val policy = SyncRunPolicy(false, true, setOf(uuid), trigger, if (trigger == (AccountState.Explicit)) RestoreTrigger.User else RestoreTrigger.Automatic, CommitMode.Incremental, ResumeState.ResumeStateFactory.ofManual(ResumeLanes.RESTORE, false), true, false)
        if (requestSyncIfNeeded(applicationContext, policy)) {
            return defaultConfig()
        }
        isAccountVisible(applicationContext)
        if (trigger == (AccountState.Explicit)) {
            if (!(requestExplicitSync(applicationContext))) {
                return defaultConfig()
            }
        }
        // Storage is checked before the restore starts, so a full disk is reported as a
        // LocalStorageFullException.
        if (!(hasEnoughStorage(applicationContext))) {
            onSyncFailed(policy, LocalStorageFullException())
            return defaultConfig()
        }
        try {
            // A false result ends the restore quietly, without calling onSyncFailed.
            if (!(runSuspendBlock(applicationContext, RestoreDocCoroutine(uuid, null)) as Boolean)) {
                return defaultConfig()
            }
        } catch (e: Exception) {
            // Only a full local disk is reported through onSyncFailed. Every other exception
            // propagates to the caller.
            if (!(isLocalStorageFull(e))) {
                throw e
            }
            onSyncFailed(policy, e)
            return defaultConfig()
        }
        fetchItem(uuid)
        DriveLog.importFromDrive()
        return scope.async { performSync(applicationContext, policy, false, false) }.await()
    }

    suspend fun shouldRetryDriveRestore(context: Context, uuid: String): Boolean {
        val applicationContext = context.applicationContext
        // Keeps restoring while the signed-in account is still the given one.
        while (true) {
            val account = DriveAuthHelper.getSignedInAccount(applicationContext)?.takeIf { !it.isBlank() }
                ?: return true
            if (account != uuid) {
                return true
            }
            if (!(NetworkGate.isActiveNetworkAllowed(applicationContext, DriveStatus.DRIVE_FAILURE))) {
                return false
            }
            val policy = checkRestoreStatus(applicationContext, uuid)
            // A null policy means there is nothing left to restore for this account. The status is
            // reset and the loop ends with true.
            if (policy == null) {
                backupService.resetStatus()
                return true
            }
            DriveLog.importFromDrive()
            val result = try {
                performSync(applicationContext, policy, false, false)
            } catch (e: CancellationException) {
                throw e
            } catch (e: IOException) {
                // Network-unavailable and remote-session-unavailable failures skip the resume
                // dispatch. Every other IOException schedules a retry through the policy's
                // networkResume before returning false.
                if (!isNetworkUnavailable(e) && !(isRemoteSessionUnavailable(e))) {
                    dispatchUpdate(applicationContext, policy.networkResume)
                }
                DriveLog.importFromDrive()
                return false
            }
            // A WaitingNetwork status ends the loop with false even when performSync returned a
            // result, so no resume is dispatched in that case.
            if (accountFlow2.value == BlockReason.WaitingNetwork) {
                return false
            }
            if (result.status != ResultStatus.Success) {
                dispatchUpdate(applicationContext, policy.networkResume)
                return false
            }
            // When the policy does not run a backup, or the account is not ready yet, the loop
            // checks the restore status again for the same account.
            if (policy.runBackup && isAccountReady(applicationContext, uuid)) {
                backupService.resetStatus()
                return true
            }
        }
    }

    suspend fun checkDriveAccountAndRetry(context: Context) {
        if (!NetworkGate.isActiveNetworkAllowed(context, DriveStatus.DRIVE_FAILURE)) {
            return
        }
        val applicationContext = context.applicationContext
        val account = DriveAuthHelper.getSignedInAccount(applicationContext)?.takeIf { !it.isBlank() }
            ?: return
        shouldRetryDriveRestore(context, account)
    }

    suspend fun runRestoreIfNeeded(context: Context, policy: SyncRunPolicy): Any {
        // A policy that untrackPolicy accepts skips the restore and returns the default config.
        if (backupService.untrackPolicy(policy)) {
            DriveLog.importFromDrive()
            return defaultConfig()
        }
        return restoreWithPolicy(context, policy)
    }

}
