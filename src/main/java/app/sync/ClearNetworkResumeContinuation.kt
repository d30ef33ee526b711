package app.sync

import app.sync.network.ResumeState
import app.sync9.Sync3Repositories

/**
 * 전달받은 자동/수동 네트워크 재개 상태를 계정 저장소에서 지웁니다.
 *
 * @property networkState 지울 자동/수동 네트워크 재개 상태입니다.
 */
internal class ClearNetworkResumeContinuation(
    private val networkState: ResumeState
) {
    /** 계정 키와 재개 상태가 모두 비어 있지 않을 때만 계정 저장소에서 지웁니다. */
    suspend operator fun invoke(accountKey: String, repositories: Sync3Repositories) {
        val accountStore = repositories.leaseStore
        // Same guard as when the interruption is recorded. A blank key or empty state leaves the
        // store untouched.
        if (!accountKey.isBlank() &&
            !networkState.isEmpty()
        ) {
            // Clears only the flags carried in networkState and stamps the success time in epoch
            // milliseconds.
            accountStore.accountDao.clearPendingNetworkResume(
                googleId = accountKey,
                autoBackup = networkState.automatic.backup,
                autoRestore = networkState.automatic.restore,
                manualBackup = networkState.manual.backup,
                manualRestore = networkState.manual.restore,
                manualBulkRestore = networkState.manualBulkRestore,
                updatedAt = System.currentTimeMillis()
            )
        }
    }
}
