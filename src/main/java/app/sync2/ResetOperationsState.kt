/*
 * Binds a state, timestamp, google id and operation type, followed by a list of ids, into
 * caller-supplied SQL and runs it once, returning nothing.
 */
package app.sync2

import androidx.sqlite.SQLiteConnection

class ResetOperationsState(
    val sql: String,
    val state: String,
    val updatedAt: Long,
    val googleId: String,
    val operationType: String,
    val googleIds: List<String>,
) : Function1<SQLiteConnection, Unit> {
    override fun invoke(database: SQLiteConnection) {
        val statement =
            database.prepare(sql)
        try {
            // Placeholders 1 to 4 take state, updatedAt, googleId and operationType. The googleIds
            // fill positions from 5 onward, so sql needs one placeholder per id, and an empty list
            // binds nothing more.
            statement.bindText(1, state)
            statement.bindLong(2, updatedAt)
            statement.bindText(3, googleId)
            statement.bindText(4, operationType)
            googleIds.forEachIndexed { index, item ->
                statement.bindText(index + 5, item)
            }
            statement.step()
        } finally {
            statement.close()
        }
    }
}
