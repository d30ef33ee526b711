/*
 * Deletes an account's sync_state rows whose status equals status, plus rows in alternateStatus
 * that have a positive remote_edit_time; SyncStateDaoImpl.deleteByStatus runs it in a write
 * transaction.
 */
package app.sync2

class DeleteSyncStateByStatus(
    private val googleId: String,
    private val status: String,
    private val alternateStatus: String,
) : Function1<androidx.sqlite.SQLiteConnection, Unit> {
    override fun invoke(_connection: androidx.sqlite.SQLiteConnection) {
        val stmt = _connection.prepare("DELETE FROM sync_state WHERE google_id = ? AND (status = ? OR (status = ? AND remote_edit_time > 0))")
        try {
            stmt.bindText(1, googleId)
            stmt.bindText(2, status)
            stmt.bindText(3, alternateStatus)
            stmt.step()
        } finally {
            stmt.close()
        }
    }
}
