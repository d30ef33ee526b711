/*
 * Executes the passed SQL once on a connection, binding a google id, then each id, then the text
 * failed, and closes the statement even when a bind or step throws.
 */
package app.sync2

import androidx.sqlite.SQLiteConnection

internal class MarkItemsFailed(
    private val sql: String,
    private val ids: List<String>,
    private val idCount: Int,
    private val googleId: String,
) : (SQLiteConnection) -> Unit {
    override fun invoke(conn: SQLiteConnection) {
                val statement = conn.prepare(sql)
                try {
                    var _argIndex = 1
                    statement.bindText(_argIndex, googleId)
                    _argIndex = 2
                    for (_item in ids) {
                        statement.bindText(_argIndex, _item)
                        _argIndex++
                    }
                    // The index comes from idCount, not from the loop counter, so idCount must
                    // equal ids.size: three ids fill 2–4 and failed goes to 5.
                    _argIndex = 2 + idCount
                    statement.bindText(_argIndex, "failed")
                    statement.step()
                } finally {
                    statement.close()
                }
    }
}
