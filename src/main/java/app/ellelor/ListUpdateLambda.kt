/*
 * Dispatches on kind and casts its arguments in each branch. Kind 0 writes each AiFile in the list
 * through the target DAO's update adapter in one handleMultiple call on connection p1, then
 * returns Unit. Any other kind passes the InMobiAdRequestStatus value and the InMobiNative p1 to
 * Hd_2.a and returns its result.
 */
package app.ellelor

import ai.file.model.AiFile
import androidx.sqlite.SQLiteConnection
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiNative
import com.inmobi.media.Hd_2

// kind 为 0 时批量更新文件记录，否则交给原生广告回调处理
class ListUpdateLambda(val kind: Int, val target: Any?, val value: Any?) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                (target as AiFileDaoImpl3).updateAdapter.handleMultiple(p1 as SQLiteConnection, value as ArrayList<AiFile>)
                return Unit
            }
            else -> {
                val status = value as InMobiAdRequestStatus
                return Hd_2.a(target as Hd_2, status, p1 as InMobiNative)
            }
        }
    }
}
