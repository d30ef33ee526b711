package app.sync

import android.content.Context
import kotlinx.coroutines.CoroutineScope

/**
 * 계정 상태를 새로 고칩니다.
 *
 * @property context 계정 상태를 새로 고칠 때 사용할 Android 컨텍스트입니다.
 */
internal class RefreshAccountContinuation(private val context: Context?) {
    /** Sync3의 계정 상태 갱신을 실행합니다. */
    suspend operator fun invoke(scope: CoroutineScope) {
        // A null context throws here. Nothing catches it, so it reaches the caller.
        Sync3.refreshSyncState(context!!)
    }
}
