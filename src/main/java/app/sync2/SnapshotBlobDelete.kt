/*
 * Kind 0 issues a DELETE of sync_snapshot_blob rows whose google_id matches value. Any other kind
 * passes "Content-Encoding" and value to d on the given m_2.
 */
package app.sync2

import Sc.m_2
import database.b_2

class SnapshotBlobDelete(private val value: String, private val kind: Int) : Function1<Any, Any> {
    override fun invoke(it: Any): Any {
        when (kind) {
            0 -> {
                val _connection = it as b_2
                val _stmt = _connection.f1("DELETE FROM sync_snapshot_blob WHERE google_id = ?")
                try {
                    var _argIndex = 1
                    _stmt.Y(_argIndex, value)
                    _stmt.Y0()
                    return Unit
                } finally {
                    // Closed in finally, so this also runs when an earlier call throws.
                    _stmt.close()
                }
            }
            else -> {
                (it as m_2).d("Content-Encoding", value)
                return Unit
            }
        }
    }
}
