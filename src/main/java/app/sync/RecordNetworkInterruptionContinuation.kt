package app.sync

import android.content.Context
import app.log.DriveLog
import app.sync9.LocalOnlyPendingLambda
import app.sync9.Sync3Repositories
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 네트워크 중단 시점의 자동/수동 재개 상태를 계정 저장소에 기록합니다.
 *
 * 기록 뒤 로컬 전용 대기 항목을 확인하고 네트워크 재개 상태를 정리합니다.
 *
 * @property runPolicy 네트워크 재개 상태를 담은 실행 정책입니다.
 * @property context 네트워크 재개 상태를 정리할 때 사용할 Android Context입니다.
 */
internal class RecordNetworkInterruptionContinuation(
    private val runPolicy: SyncRunPolicy,
    private val context: Context
) {
    /** 재개 상태를 기록하고, 로컬 전용 대기 항목이 있으면 기록한 뒤 재개 상태를 정리합니다. */
    suspend operator fun invoke(accountKey: String, repositories: Sync3Repositories) {
        val accountStore = repositories.leaseStore
        val networkState = runPolicy.networkResume
        // No account key or all resume flags empty means nothing is written. The pending check and
        // cleanup below still run.
        if (!accountKey.isBlank() &&
            !networkState.isEmpty()
        ) {
            accountStore.accountDao.addPendingNetworkResume(
                googleId = accountKey,
                autoBackup = networkState.automatic.backup,
                autoRestore = networkState.automatic.restore,
                manualBackup = networkState.manual.backup,
                manualRestore = networkState.manual.restore,
                manualBulkRestore = networkState.manualBulkRestore,
                updatedAt = System.currentTimeMillis()
            )
        }
        // A blank key gives an empty set, so the lookup and the log are both skipped.
        val localOnlyPending = if (accountKey.isBlank()) {
            emptySet()
        } else {
            withContext(Dispatchers.IO) {
                LocalOnlyPendingLambda(repositories, accountKey).invoke()
            }
        }

        if (localOnlyPending.isNotEmpty()) {
            // Logs without arguments, so it records only that local-only items were pending.
            DriveLog.log()
        }

        // Always runs, even when nothing was recorded or the key is blank.
        Sync3.clearNetworkResume(
            context = context,
            accountEmail = accountKey
        )
    }
}
