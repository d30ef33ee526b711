package app.sync

import android.content.Context
import app.log.DriveLog
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

/**
 * 포그라운드 진입 시 계정 사용 가능 여부 확인을 실행합니다.
 *
 * @property context 계정 확인에 사용할 Android 컨텍스트입니다.
 */
internal class CheckAccountAvailabilityContinuation(private val context: Context?) {
    /** 확인 중 취소는 다시 던지고, 그 밖의 예외는 기록만 합니다. */
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            // A null context throws NullPointerException here. It is an Exception, so it is logged
            // rather than thrown.
            Sync3.syncIfVisible(context!!)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            DriveLog.log(e)
        }
    }
}
