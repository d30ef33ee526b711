package app.sync2

import app.ui.callbacks2.Function1
import database.SqlDatabase

class ResetOperationsState(
    val sql: String,
    val state: String,
    val updatedAt: Long,
    val googleId: String,
    val operationType: String,
    val googleIds: List<String>,
) : Function1<SqlDatabase, Unit> {
    override fun invoke(database: SqlDatabase) {
        val statement =
            database.prepare(sql)
        try {
            statement.bindString(1, state)
            statement.bindLong(2, updatedAt)
            statement.bindString(3, googleId)
            statement.bindString(4, operationType)
            // The sql must take four fixed values first. Each googleId binds from index 5 on, so
            // it needs 4 + googleIds.size placeholders.
            googleIds.forEachIndexed { index, item ->
                statement.bindString(index + 5, item)
            }
            statement.step()
        } finally {
            statement.close()
        }
    }
}
