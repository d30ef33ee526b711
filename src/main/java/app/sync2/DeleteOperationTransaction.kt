/*
 * Deletes from sync_operation the single row that matches account, operation type, item and
 * enqueue time, running as a function applied to an open SQLite connection.
 */
package app.sync2

import androidx.sqlite.SQLiteConnection
import androidx.room.util.getTotalChangedRows

/** Deletes one queued operation and returns the number of changed rows. */
class DeleteOperationTransaction(
    private val enqueuedAt: Long,
    private val googleId: String,
    private val operationType: String,
    private val itemUuid: String,
) : (SQLiteConnection) -> Int {
    override fun invoke(sqlDatabase: SQLiteConnection): Int =
        sqlDatabase.prepare("DELETE FROM sync_operation WHERE google_id = ? AND operation_type = ? AND item_uuid = ? AND enqueued_at = ?").use { statement ->
            statement.bindText(1, googleId)
            statement.bindText(2, operationType)
            statement.bindText(3, itemUuid)
            statement.bindLong(4, enqueuedAt)
            statement.step()
            // This count is read after step(), so 0 means no row matched all four values.
            getTotalChangedRows(sqlDatabase)
        }
}
