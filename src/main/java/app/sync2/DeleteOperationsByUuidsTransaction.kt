package app.sync2

import androidx.sqlite.SQLiteConnection
import androidx.room.util.getTotalChangedRows

/** Runs the given statement for one account, one type and a list of items; returns the number of changed rows. */
class DeleteOperationsByUuidsTransaction(
    private val sql: String,
    private val googleId: String,
    private val operationType: String,
    private val itemUuid: List<String>,
) : (SQLiteConnection) -> Int {
    /**
     * sql must hold its placeholders in this order: account, operation type, then exactly one per
     * itemUuid; a mismatch puts values on the wrong columns.
     */
    override fun invoke(sqlDatabase: SQLiteConnection): Int =
        sqlDatabase.prepare(sql).use { statement ->
            var argIndex = 1
            statement.bindText(argIndex, googleId)
            argIndex += 1
            statement.bindText(argIndex, operationType)
            argIndex += 1
            itemUuid.forEach { operand ->
                statement.bindText(argIndex, operand)
                argIndex += 1
            }
            statement.step()
            getTotalChangedRows(sqlDatabase)
        }
}
