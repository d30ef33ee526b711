/*
 * Runs a caller-built SELECT and turns each result row into a SyncLocalOnlyDeletion. The statement
 * gets the account id at position 1, the item type at 2 and the statuses from 3 on, so the SQL
 * must carry exactly that many placeholders in that order. Rows are read through column positions
 * looked up by name. The statement is closed whether reading succeeds or throws.
 */
package app.sync2

import androidx.room.util.getColumnIndexOrThrow
import app.sync4.SyncLocalOnlyDeletion

class QuerySyncStates(
    private val sql: String,
    private val googleId: String,
    private val itemType: String,
    private val statuses: List<String>,
) : Function1<androidx.sqlite.SQLiteConnection, ArrayList<SyncLocalOnlyDeletion>> {
    /**
     * Returns the rows in the order the SQL yields them, and an empty list when nothing matches.
     * Example: two statuses bind at positions 3 and 4.
     */
    override fun invoke(_connection: androidx.sqlite.SQLiteConnection): ArrayList<SyncLocalOnlyDeletion> {
        val stmt = _connection.prepare(sql)
        try {
            var argIndex = 1
            stmt.bindText(argIndex++, googleId)
            stmt.bindText(argIndex++, itemType)
            statuses.forEach { item -> stmt.bindText(argIndex++, item) }
            // Each lookup throws if the query's result has no column by that name, so the SQL must
            // return google_id, item_type, item_uuid, deleted_at and all ten rs_ and rl_ columns.
            val columnIndexOfGoogleId = getColumnIndexOrThrow(stmt, "google_id")
            val columnIndexOfItemType = getColumnIndexOrThrow(stmt, "item_type")
            val columnIndexOfItemUuid = getColumnIndexOrThrow(stmt, "item_uuid")
            val columnIndexOfDeletedAt = getColumnIndexOrThrow(stmt, "deleted_at")
            val columnIndexOfSpareText1 = getColumnIndexOrThrow(stmt, "rs_1")
            val columnIndexOfSpareText2 = getColumnIndexOrThrow(stmt, "rs_2")
            val columnIndexOfSpareText3 = getColumnIndexOrThrow(stmt, "rs_3")
            val columnIndexOfSpareText4 = getColumnIndexOrThrow(stmt, "rs_4")
            val columnIndexOfSpareText5 = getColumnIndexOrThrow(stmt, "rs_5")
            val columnIndexOfSpareLong1 = getColumnIndexOrThrow(stmt, "rl_1")
            val columnIndexOfSpareLong2 = getColumnIndexOrThrow(stmt, "rl_2")
            val columnIndexOfSpareLong3 = getColumnIndexOrThrow(stmt, "rl_3")
            val columnIndexOfSpareLong4 = getColumnIndexOrThrow(stmt, "rl_4")
            val columnIndexOfSpareLong5 = getColumnIndexOrThrow(stmt, "rl_5")
            val result = ArrayList<SyncLocalOnlyDeletion>()
            // step() returns false after the last row, which ends the loop; each true step fills
            // one SyncLocalOnlyDeletion from the current row.
            while (stmt.step()) {
                val _item = SyncLocalOnlyDeletion(
                    stmt.getText(columnIndexOfGoogleId),
                    stmt.getText(columnIndexOfItemType),
                    stmt.getText(columnIndexOfItemUuid),
                    stmt.getLong(columnIndexOfDeletedAt),
                    stmt.getText(columnIndexOfSpareText1),
                    stmt.getText(columnIndexOfSpareText2),
                    stmt.getText(columnIndexOfSpareText3),
                    stmt.getText(columnIndexOfSpareText4),
                    stmt.getText(columnIndexOfSpareText5),
                    stmt.getLong(columnIndexOfSpareLong1),
                    stmt.getLong(columnIndexOfSpareLong2),
                    stmt.getLong(columnIndexOfSpareLong3),
                    stmt.getLong(columnIndexOfSpareLong4),
                    stmt.getLong(columnIndexOfSpareLong5),
                )
                result += _item
            }
            return result
        } finally {
            stmt.close()
        }
    }
}
