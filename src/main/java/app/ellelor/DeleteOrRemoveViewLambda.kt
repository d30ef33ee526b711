/*
 * Dispatches on kind and casts its untyped arguments in each branch. Kind 0 deletes the AiFile
 * value through the target DAO's delete adapter on connection p1. Any other kind removes the view
 * from the overlay host's container. Both branches return Unit.
 */
package app.ellelor

import ai.file.model.AiFile
import android.view.View
import androidx.sqlite.SQLiteConnection
import overlay.OverlayHost

// kind 为 0 时删除单个文件记录，否则从容器中移除视图
class DeleteOrRemoveViewLambda(val kind: Int, val target: Any?, val value: Any?) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                (target as AiFileDaoImpl3).deleteAdapter.handle(p1 as SQLiteConnection, value as AiFile)
                return Unit
            }
            else -> {
                val host = target as OverlayHost
                val view = value as View
                // Any Exception from removeView is swallowed. The casts sit before the try, so a
                // wrong argument type still throws.
                try {
                    host.container.removeView(view)
                } catch (e: java.lang.Exception) {
                }
                return Unit
            }
        }
    }
}
