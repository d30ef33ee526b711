/*
 * Binds the delete SQL that SyncStateDaoImpl.deleteItems builds: account at 1, "document" at 2,
 * the uuids next, then the statuses, and "failed" on the last placeholder.
 */
package app.sync2

class DeleteSyncStateItems(
    private val sql: String,
    private val googleId: String,
    private val itemUuids: List<String>,
    private val itemUuidsSize: Int,
    private val statuses: List<String>,
    private val statusesSize: Int,
) : Function1<androidx.sqlite.SQLiteConnection, Unit> {
    override fun invoke(_connection: androidx.sqlite.SQLiteConnection) {
        val stmt = _connection.prepare(sql)
        try {
            var _argIndex = 1
            stmt.bindText(_argIndex++, googleId)
            stmt.bindText(_argIndex++, "document")
            itemUuids.forEach { _item -> stmt.bindText(_argIndex++, _item) }
            // The index is reset from the passed sizes, so those sizes must equal the list sizes.
            // Example: 2 uuids and 1 status put the status at 5 and "failed" at 6.
            _argIndex = 3 + itemUuidsSize
            statuses.forEach { _item -> stmt.bindText(_argIndex++, _item) }
            _argIndex = 3 + itemUuidsSize + statusesSize
            stmt.bindText(_argIndex, "failed")
            stmt.step()
        } finally {
            stmt.close()
        }
    }
}
