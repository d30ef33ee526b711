/*
 * Dispatches on kind and casts its arguments in each branch. Kind 0 removes the whole AiFile list
 * through the target DAO's delete adapter in one handleMultiple call on connection p1, then
 * returns Unit. Any other kind returns whatever Hd_2.a gives for the target, the tm value and the
 * InMobiNative p1.
 */
package app.ellelor

import ai.file.model.AiFile
import androidx.sqlite.SQLiteConnection
import com.inmobi.ads.InMobiNative
import com.inmobi.media.Hd_2
import com.inmobi.media.tm

// kind 为 0 时批量删除文件记录，否则交给原生广告回调处理
class ListInsertLambda(val kind: Int, val target: Any?, val value: Any?) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                (target as AiFileDaoImpl3).deleteAdapter.handleMultiple(p1 as SQLiteConnection, value as ArrayList<AiFile>)
                return Unit
            }
            else -> {
                val ad = value as tm
                return Hd_2.a(target as Hd_2, ad, p1 as InMobiNative)
            }
        }
    }
}
