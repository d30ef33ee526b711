/*
 * Runs one prepared write statement on a connection and returns how many rows it changed, read
 * from the connection after a single step.
 */
package app.sync2

import androidx.room.util.getTotalChangedRows
import androidx.sqlite.SQLiteConnection

class InsertDocumentReturningCountAction(
    val sql: String,
    val _id: String,
    val updatedAt: Long,
    val price: String,
    val externalId: String,
    val receiptItemTypes: List<String>
) : Function1<SQLiteConnection, Int> {
    override fun invoke(p1: SQLiteConnection): Int {
        val stmt = p1.prepare(sql)
        try {
            stmt.bindText(1, this._id)
            stmt.bindLong(2, this.updatedAt)
            stmt.bindText(3, this.price)
            stmt.bindText(4, "document")
            stmt.bindText(5, this.externalId)
            // Placeholders 1 to 5 are fixed, so each receipt item type takes the next slot from 6
            // on; with three types the SQL needs eight placeholders.
            var index = 6
            for (id in this.receiptItemTypes) {
                stmt.bindText(index, id)
                index++
            }
            stmt.step()
            val count = getTotalChangedRows(p1)
            return count
        } finally {
            stmt.close()
        }
    }
}
