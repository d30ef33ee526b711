/*
 * Runs caller-supplied SQL once on a connection with fixed restore-operation parameters plus a
 * list of ids, then returns the changed-row count.
 */
package app.sync2

import androidx.room.util.getTotalChangedRows

import androidx.sqlite.SQLiteConnection

class ClaimRestoreOperations(
    val sql: String,
    val updatedAt: Long,
    val googleId: String,
    val googleIds: List<String>,
) : Function1<SQLiteConnection, Int> {
    override fun invoke(database: SQLiteConnection): Int {
        val statement =
            database.prepare(sql)
        try {
            // Placeholders 1 to 5 take pending, updatedAt, googleId, restore_document and claimed,
            // in that order. The googleIds fill positions from 6 onward, so sql needs one extra
            // placeholder per id.
            statement.bindText(1, "pending")
            statement.bindLong(2, updatedAt)
            statement.bindText(3, googleId)
            statement.bindText(4, "restore_document")
            statement.bindText(5, "claimed")
            googleIds.forEachIndexed { index, item ->
                statement.bindText(index + 6, item)
            }
            statement.step()
            // Reads the rows changed by the step just run, from the same connection.
            return getTotalChangedRows(database)
        } finally {
            statement.close()
        }
    }
}
