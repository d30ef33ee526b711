/*
 * Chooses between two actions by kind. Kind 0 deletes the AiDocument list held in value through
 * the DAO's delete adapter on the given connection. Any other kind passes the event in p1 first to
 * z on owner, then to setValue on value.
 */
package app.ellelor

import ai.file.model.AiDocument
import androidx.sqlite.SQLiteConnection

class PairedAction(val kind: Int, val owner: Any?, val value: Any?) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val _connection = p1 as SQLiteConnection
                (owner as AiDocumentDaoImpl).deleteAdapter.handleMultiple(_connection, value as ArrayList<AiDocument>)
                return Unit
            }
            else -> {
                val event = p1 as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.h_2
                (owner as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.h_2).z(event)
                (value as M.n0_2).setValue(event)
                return Unit
            }
        }
    }
}
