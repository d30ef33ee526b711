/*
 * Reads up to limit operations of one account, type and state from sync_operation, oldest enqueue
 * time first, and maps each row into a SyncOperation. The SQL and the bind order are fixed inside
 * invoke, and use closes the statement when the block ends or throws.
 */
package app.sync2

import androidx.sqlite.SQLiteConnection
import androidx.room.util.getColumnIndexOrThrow

import app.sync4.SyncOperation

/**
 * The constructor takes limit first, while the SQL binds it last. Naming the arguments at call
 * sites keeps the three strings from being swapped.
 */
class SelectOperationsByStateTransaction(
    private val limit: Int,
    private val googleId: String,
    private val operationType: String,
    private val state: String,
) : (SQLiteConnection) -> List<SyncOperation> {
    /**
     * Sorting by item_uuid after enqueued_at breaks ties between equal enqueue times, so the same
     * data always gives the same first rows under the limit.
     */
    override fun invoke(sqlDatabase: SQLiteConnection): List<SyncOperation> =
        sqlDatabase.prepare("SELECT * FROM sync_operation WHERE google_id = ? AND operation_type = ? AND state = ? ORDER BY enqueued_at ASC, item_uuid ASC LIMIT ?").use { statement ->
            statement.bindText(1, googleId)
            statement.bindText(2, operationType)
            statement.bindText(3, state)
            // SQLite returns no rows for LIMIT 0 and treats a negative LIMIT as no bound, so a
            // limit of -1 returns every matching row.
            statement.bindLong(4, limit.toLong())
            // These name lookups throw if any of the sixteen expected columns is missing from the
            // SELECT * result.
            val googleIdColumn = getColumnIndexOrThrow(statement, "google_id")
            val operationTypeColumn = getColumnIndexOrThrow(statement, "operation_type")
            val itemUuidColumn = getColumnIndexOrThrow(statement, "item_uuid")
            val stateColumn = getColumnIndexOrThrow(statement, "state")
            val enqueuedAtColumn = getColumnIndexOrThrow(statement, "enqueued_at")
            val updatedAtColumn = getColumnIndexOrThrow(statement, "updated_at")
            val rs1Column = getColumnIndexOrThrow(statement, "rs_1")
            val rs2Column = getColumnIndexOrThrow(statement, "rs_2")
            val rs3Column = getColumnIndexOrThrow(statement, "rs_3")
            val rs4Column = getColumnIndexOrThrow(statement, "rs_4")
            val rs5Column = getColumnIndexOrThrow(statement, "rs_5")
            val rl1Column = getColumnIndexOrThrow(statement, "rl_1")
            val rl2Column = getColumnIndexOrThrow(statement, "rl_2")
            val rl3Column = getColumnIndexOrThrow(statement, "rl_3")
            val rl4Column = getColumnIndexOrThrow(statement, "rl_4")
            val rl5Column = getColumnIndexOrThrow(statement, "rl_5")
            // Rows are added in query order until step() returns false, and a query with no match
            // gives an empty list.
            buildList {
                while (statement.step()) add(
                    SyncOperation(
                        statement.getText(googleIdColumn),
                        statement.getText(operationTypeColumn),
                        statement.getText(itemUuidColumn),
                        statement.getText(stateColumn),
                        statement.getLong(enqueuedAtColumn),
                        statement.getLong(updatedAtColumn),
                        statement.getText(rs1Column),
                        statement.getText(rs2Column),
                        statement.getText(rs3Column),
                        statement.getText(rs4Column),
                        statement.getText(rs5Column),
                        statement.getLong(rl1Column),
                        statement.getLong(rl2Column),
                        statement.getLong(rl3Column),
                        statement.getLong(rl4Column),
                        statement.getLong(rl5Column),
                    )
                )
            }
        }

}
