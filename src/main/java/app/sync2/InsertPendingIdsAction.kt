/*
 * Executes one prepared statement with the update time, timestamp and page bound first, then every
 * target id from slot 4 on, and returns nothing; the statement is closed even if binding or
 * stepping throws.
 */
package app.sync2

import androidx.sqlite.SQLiteConnection

class InsertPendingIdsAction(
    val sql: String,
    val updatedAt: Long,
    val timestamp: String,
    val page: String,
    val targetIds: List<String>
) : Function1<SQLiteConnection, Unit> {
    override fun invoke(p1: SQLiteConnection): Unit {
        val stmt = p1.prepare(sql)
        try {
            stmt.bindLong(1, updatedAt)
            stmt.bindText(2, timestamp)
            stmt.bindText(3, page)
            var index = 4
            for (id in targetIds) {
                stmt.bindText(index, id)
                index++
            }
            stmt.step()
        } finally {
            stmt.close()
        }
    }
}
