/*
 * Runs a caller-built SQL statement once on the given connection, binding the account id at 1, the
 * item type at 2 and each uuid from 3 on, so the SQL needs 2 plus itemUuids.size placeholders.
 */
package app.sync2

class DeleteItemsByUuid(
    private val sql: String,
    private val googleId: String,
    private val itemType: String,
    private val itemUuids: List<String>,
) : Function1<androidx.sqlite.SQLiteConnection, Unit> {
    override fun invoke(_connection: androidx.sqlite.SQLiteConnection) {
        val stmt = _connection.prepare(sql)
        try {
            var _argIndex = 1
            stmt.bindText(_argIndex++, googleId)
            stmt.bindText(_argIndex++, itemType)
            itemUuids.forEach { _item -> stmt.bindText(_argIndex++, _item) }
            stmt.step()
        } finally {
            stmt.close()
        }
    }
}
