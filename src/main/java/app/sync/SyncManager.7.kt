package app.sync

import android.content.Context
import app.actions.ActionHandler
import app.data.AccountCache
import app.sync9.BlockReason
import app.sync.log.DriveLog
import app.sync.network.NetworkGate
import app.sync.network.ResumeLanes
import app.sync.network.ResumeState
import app.sync.network.TrafficStatus
import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Excerpt: one part of the SyncManager object. This part holds the upload
// preparation, network wait and sync start-up steps.
// Members used here but declared in other parts of the object:
//   val scope (coroutine scope)
//   val driveRepository
//   val syncController: SyncController
//   val blockedReason (state flow of BlockReason)
//   val connectivityChannel
//   fun isAccountReady(context: Context, googleId: String): Boolean
//   fun getPendingGoogleId(context: Context): String?
//   fun defaultConfig(): Any?
//   suspend fun hasPendingData(context: Context): Boolean
//   fun commitOrRetry(context: Context, policy: SyncRunPolicy, status: TrafficStatus): Boolean
//   suspend fun requestExplicitSync(context: Context): Boolean
//   suspend fun isAccountVisible(context: Context): Any?
//   suspend fun requestSyncIfNeeded(context: Context, policy: SyncRunPolicy): Boolean
//   suspend fun isRecentlyTriggered(): Boolean
//   suspend fun dispatchUpdate(context: Context, state: ResumeState): Any?
/**
 * ## SyncManager：同步协调器（单例）
 *
 * 负责检查是否需要同步、上传准备、等待网络后启动同步，以及按文档记录修订版本。
 * 所有 `sync*` 相关入口均为 suspend 函数。
 */
object SyncManager {
    /**
     * 任一策略条件成立时，把该文档记录到当前修订版本下。
     */
    suspend fun fetchItem(docName: String) {
        if (syncController.hasRestorePolicy() || syncController.isPolicyActive()) {
            // The revision is read only when one of the two policy conditions holds, and just this
            // one document is recorded.
            val runId = driveRepository.getRevision()
            val collection = listOf(docName)
            driveRepository.recordRestoredDocs(runId, collection)
        }
    }

    /**
     * 上传准备：账号可用时设置账号并下发续传状态，然后按策略返回原策略、
     * 转换后的策略，或 null（跳过上传）。
     *
     * 不运行备份或没有可用的 Google 账号时，原样返回策略。
     */
    suspend fun prepareUpload(context: Context, policy: SyncRunPolicy): SyncRunPolicy? {
        if (!policy.runBackup) return policy

        val account = getPendingGoogleId(context)
            ?.takeIf { isAccountReady(context, it) }
            ?: return policy

        val userInitiated = policy.requestOrigin == RestoreTrigger.User
        connectivityChannel.setGoogleId(account, userInitiated)

        // 仅保留备份通道的续传状态
        try {
            // Cancellation is rethrown so it still reaches the caller. Any other dispatch failure
            // is only logged, and preparation goes on.
            ResumeLanes.BACKUP.let { mask ->
                dispatchUpdate(
                    context,
                    ResumeState(
                        automatic = policy.networkResume.automatic and mask,
                        manual = policy.networkResume.manual and mask,
                    )
                )
            }
        } catch (e: CancellationException) { throw e }
        catch (e: Exception) {
            DriveLog.e("导出恢复失败", e)
        }

        // Runs whether or not the dispatch above succeeded.
        driveRepository.resetCounters()

        // Only reached with runBackup true, so a backup-only policy gives null and the upload is
        // skipped, while backup plus restore goes through asUnforced.
        val finalPolicy = if (!policy.runBackup) {
            policy
        } else if (policy.runRestore) {
            RestorePolicyControl.asUnforced(policy)
        } else {
            null
        }

        if (finalPolicy == null) {
            return null
        }

        // Logged only when asUnforced changed the policy.
        if (finalPolicy != policy) {
            DriveLog.d("策略被降级: $policy → $finalPolicy")
        }

        return finalPolicy
    }

    /**
     * 执行同步：依次检查是否已请求同步、账号可见性、显式账号状态和上传准备，
     * 任一步失败时返回默认结果，否则在协程作用域中运行同步并等待其结果。
     */
    suspend fun performSync(
        context: Context,
        record: SyncRunPolicy,
        updateStatus: Boolean,
        resetRecovery: Boolean
    ): Any? {
        val appContext = context.applicationContext

        // When a sync was requested here, this call returns the default result and runs nothing
        // itself.
        if (requestSyncIfNeeded(appContext, record)) {
            return defaultConfig()
        }

        isAccountVisible(appContext)

        if (record.accountUnavailableTrigger == AccountState.Explicit) {
            if (!requestExplicitSync(appContext)) {
                return defaultConfig()
            }
        }

        val account = prepareUpload(appContext, record) ?: return defaultConfig()

        // The job runs in scope, not the caller's context. Cancelling the caller stops only the
        // await, and a runSync exception is rethrown by await.
        return scope.async {
            runSync(appContext, account, updateStatus, resetRecovery)
        }.await()
    }

    /**
     * 门控检查通过后，若正在等待网络且任务尚未就绪，则针对可见账号启动同步，
     * 否则重置控制器状态。
     */
    suspend fun waitForNetworkAndSync(
        context: Context,
        targetAccount: Boolean,
        attemptSeq: Boolean
    ) {
        val recovery = ActionHandler(context, 1)
        val resumePolicy = LegacyAbsenceState(attemptSeq)
        val passedGate = syncController.runWithInterruption(recovery, resumePolicy) {
            InterruptedPolicyAction(
                context = context,
            )
        }

        // A non-null result from runWithInterruption means the gate stopped this attempt.
        if (passedGate != null) {
            DriveLog.d("门控拦截")
            return
        }

        if (!targetAccount) return

        if (blockedReason.value != BlockReason.WaitingNetwork) {
            return
        }

        if (syncController.isTaskReady()) {
            DriveLog.d("门控通过")
            return
        }

        val readyContext = isAccountVisible(context)
        if (readyContext != null) {
            // Launched without waiting, so this function returns before the network gate effects
            // run.
            scope.launch {
                ApplyNetworkGateEffectsStep(
                    context = context,
                    readyContext = readyContext,
                )
            }
        } else {
            syncController.resetStatus()
        }
    }

    /**
     * 根据用户偏好和本地待处理数据生成同步策略，必要时重置计数器，然后执行同步。
     */
    suspend fun checkSyncNeeded(context: Context): Any? {
        val appContext = context.applicationContext
        val cache = AccountCache.getInstance(appContext)
        val desiredBackup = RestorePolicyControl.isBackupSelected(cache.isDisabled(), cache.isDisabledInit())
        val desiredRestore = cache.isDiarEnabled()
        val localPending = hasPendingData(appContext)

        // 无用户偏好且无本地待处理 → 跳过
        if (!desiredBackup && !desiredRestore && !localPending) {
            DriveLog.d("没有备份选择，什么也不做")
            return defaultConfig()
        }


        DriveLog.d("source to backup object")
        var effectivePolicy = SyncRunPolicy.Factory.forBackupRestore(desiredBackup, desiredRestore)

        var batteryLow = NetworkGate.isAllowedByPolicy(
            appContext,
            effectivePolicy,
            TrafficStatus.LOCAL_EDIT,
        )

        // 策略不被允许但有本地待处理数据时，改用允许的自动增量策略
        if (!batteryLow && localPending &&
            NetworkGate.isAllowedByPolicy(appContext, SyncRunPolicy.Factory.automaticIncremental(), TrafficStatus.LOCAL_EDIT)
        ) {
            effectivePolicy = SyncRunPolicy.Factory.automaticIncremental()
        }

        // batteryLow is not recomputed after the fallback above, so a swapped-in incremental
        // policy still resets the counters here.
        if (!effectivePolicy.runBackup || !batteryLow) {
            driveRepository.resetCounters()
        }

        if (effectivePolicy.bypassNetworkTypePreference) {
            DriveLog.d("restore privacy")
        }

        // A false commitOrRetry result is passed to performSync as resetRecovery.
        val shouldRetry = !commitOrRetry(appContext, effectivePolicy, TrafficStatus.LOCAL_EDIT)

        return performSync(appContext, effectivePolicy, false, shouldRetry)
    }

    suspend fun shouldRetryUpload(context: Context): Boolean {
        // 检查当前是否可以上传
        val canUpload = NetworkGate.isActiveNetworkAllowed(context, TrafficStatus.DRIVE_FAILURE)

        if (canUpload && isRecentlyTriggered()) {
            return true
        }

        // 等待5秒后再次检查
        delay(5000L)
        val canUploadAfter = NetworkGate.isActiveNetworkAllowed(context, TrafficStatus.DRIVE_FAILURE)
        // A first check that fails makes a later allowed network enough on its own, with no
        // isRecentlyTriggered call. A first check that passes but was not recently triggered needs
        // both to hold again after the wait.
        val triggered = if (canUploadAfter) {
            isRecentlyTriggered()
        } else {
            false
        }

        // 条件：等待后可上传，且首次检查时不可上传或近期已触发
        return canUploadAfter && (!canUpload || triggered)
    }
}
