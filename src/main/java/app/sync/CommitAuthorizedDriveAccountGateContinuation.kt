package app.sync

import android.content.Context
import app.data.AccountCache
import app.sync3.SyncAccountUpdateDto
import kotlin.jvm.internal.Ref

/**
 * 승인된 계정의 이메일과 이름을 계정 캐시에 저장하고 계정 상태를 읽어 참조에 담습니다.
 *
 * @property context 계정 캐시에 접근할 Android 컨텍스트입니다.
 * @property accountEmail 승인된 계정 이메일입니다.
 * @property accountName 승인된 계정 이름입니다.
 * @property gateOpenRef2 읽은 계정 상태를 받을 참조입니다.
 */
internal class CommitAuthorizedDriveAccountGateContinuation(
    private val context: Context?,
    private val accountEmail: String,
    private val accountName: String,
    private val gateOpenRef2: Ref.ObjectRef<SyncAccountUpdateDto>
) {
    /** 캐시에 계정을 저장한 뒤 읽은 계정 상태를 참조에 기록합니다. */
    suspend operator fun invoke() {
        // A null context throws before anything is saved or read.
        AccountCache.getInstance(context!!).saveAccount(
            email = accountEmail,
            id = accountName
        )
        // Runs only after saveAccount returns. The earlier context!! smart-casts context to
        // non-null here.
        gateOpenRef2.element = Sync3.refreshSyncState(context)
    }
}
