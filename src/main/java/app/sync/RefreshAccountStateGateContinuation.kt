package app.sync

import android.content.Context
import app.sync3.SyncAccountUpdateDto
import kotlin.jvm.internal.Ref

/**
 * 애플리케이션 컨텍스트로 계정 상태를 읽어 참조에 담습니다.
 *
 * @property context 애플리케이션 컨텍스트를 얻을 Android 컨텍스트입니다.
 * @property gateOpenRef 읽은 계정 상태를 받을 참조입니다.
 */
internal class RefreshAccountStateGateContinuation(
    private val context: Context,
    private val gateOpenRef: Ref.ObjectRef<SyncAccountUpdateDto>
) {
    /** 읽은 계정 상태를 참조에 기록합니다. */
    suspend operator fun invoke() {
        // Overwrites any earlier value in the reference, so callers must read it only after this
        // returns.
        gateOpenRef.element = Sync3.refreshSyncState(context.applicationContext)
    }
}
