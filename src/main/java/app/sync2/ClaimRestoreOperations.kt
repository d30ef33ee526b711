package app.sync2

import app.ui.callbacks2.Function1
import database.SqlDatabase
import dbutil.ConnectionUtil

class ClaimRestoreOperations(
    val sql: String,
    val updatedAt: Long,
    val googleId: String,
    val googleIds: List<String>,
) : Function1<SqlDatabase, Int> {
    override fun invoke(database: SqlDatabase): Int {
        val statement =
            database.prepare(sql)
        try {
            statement.bindString(1, "pending")
            statement.bindLong(2, updatedAt)
            statement.bindString(3, googleId)
            statement.bindString(4, "restore_document")
            statement.bindString(5, "claimed")
            // The five fixed values fill indices 1 to 5, and googleIds start at index 6. The sql
            // must hold exactly 5 + googleIds.size placeholders.
            googleIds.forEachIndexed { index, item ->
                statement.bindString(index + 6, item)
            }
            statement.step()
            // The result is read after step() and before close(), from the same database.
            return ConnectionUtil.getTotalChangedRows(database)
        } finally {
            statement.close()
        }
    }
}
