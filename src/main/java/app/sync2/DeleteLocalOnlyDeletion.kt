/*
 * Deletes the sync_local_only_deletion rows that match account, item type, uuid and the exact
 * deleted_at value, and returns how many rows were removed.
 */
package app.sync2

import androidx.room.util.getTotalChangedRows

class DeleteLocalOnlyDeletion(
    private val deletedAt: Long,
    private val googleId: String,
    private val itemType: String,
    private val itemUuid: String,
) : Function1<androidx.sqlite.SQLiteConnection, Int> {
    override fun invoke(_connection: androidx.sqlite.SQLiteConnection): Int {
        val stmt = _connection.prepare("DELETE FROM sync_local_only_deletion WHERE google_id = ? AND item_type = ? AND item_uuid = ? AND deleted_at = ?")
        try {
            stmt.bindText(1, googleId)
            stmt.bindText(2, itemType)
            stmt.bindText(3, itemUuid)
            stmt.bindLong(4, deletedAt)
            stmt.step()
            // Counted on the same connection right after the step, so a row stamped with a
            // different deleted_at stays and the result is 0.
            return getTotalChangedRows(_connection)
        } finally {
            stmt.close()
        }
    }
}
