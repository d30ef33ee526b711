package app.sync2

import app.ui.callbacks2.Function1
import database.SqlDatabase

/**
 * Hands a claimed restore_document operation for this googleId back to pending. Rows in any other
 * state or of another type are left unchanged.
 */
class MarkRestorePendingStatement(
    val updatedAt: Long,
    val googleId: String,
) : Function1<SqlDatabase, Unit> {
    override fun invoke(database: SqlDatabase) {
        val statement =
            database.prepare(
                "UPDATE sync_operation SET state = ?, updated_at = ? " +
                    "WHERE google_id = ? AND operation_type = ? AND state = ?",
            )
        try {
            statement.bindString(1, "pending")
            statement.bindLong(2, updatedAt)
            statement.bindString(3, googleId)
            statement.bindString(4, "restore_document")
            statement.bindString(5, "claimed")
            statement.step()
        } finally {
            statement.close()
        }
    }
}
