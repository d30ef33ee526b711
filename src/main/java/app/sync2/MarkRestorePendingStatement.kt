/*
 * Moves the restore_document operations for one google id from claimed back to pending and stamps
 * them with updatedAt, reporting no result.
 */
package app.sync2

import androidx.sqlite.SQLiteConnection

class MarkRestorePendingStatement(
    val updatedAt: Long,
    val googleId: String,
) : Function1<SQLiteConnection, Unit> {
    override fun invoke(database: SQLiteConnection) {
        val statement =
            database.prepare(
                "UPDATE sync_operation SET state = ?, updated_at = ? " +
                    "WHERE google_id = ? AND operation_type = ? AND state = ?",
            )
        try {
            statement.bindText(1, "pending")
            statement.bindLong(2, updatedAt)
            statement.bindText(3, googleId)
            statement.bindText(4, "restore_document")
            statement.bindText(5, "claimed")
            // A single step runs the UPDATE, and the finally block closes the statement even if
            // binding or stepping throws.
            statement.step()
        } finally {
            statement.close()
        }
    }
}
