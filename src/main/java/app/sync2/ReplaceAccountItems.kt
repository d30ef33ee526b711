/*
 * Executes the passed SQL once on a connection, binding the google id, the email and then each id,
 * and closes the statement in finally even when binding or stepping throws.
 */
package app.sync2

import androidx.sqlite.SQLiteConnection

internal class ReplaceAccountItems(
    private val sql: String,
    private val googleId: String,
    private val email: String,
    private val ids: List<String>,
) : (SQLiteConnection) -> Unit {
    override fun invoke(conn: SQLiteConnection) {
                val statement = conn.prepare(sql)
                try {
                    var _argIndex = 1
                    statement.bindText(_argIndex, googleId)
                    _argIndex = 2
                    statement.bindText(_argIndex, email)
                    // Ids start at placeholder 3, so the SQL needs 2 + ids.size placeholders; two
                    // ids bind to 3 and 4.
                    _argIndex = 3
                    for (_item in ids) {
                        statement.bindText(_argIndex, _item)
                        _argIndex++
                    }
                    statement.step()
                } finally {
                    statement.close()
                }
    }
}
