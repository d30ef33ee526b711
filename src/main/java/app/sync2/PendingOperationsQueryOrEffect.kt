/*
 * Runs a SELECT supplied by the caller on one open SQLite connection and maps each result row into
 * a SyncOperation; every row must carry the sync_operation columns. The SQL text belongs to the
 * caller, but the bound values follow a fixed order: the account id, then the literal state
 * "pending", then one value per item uuid. The caller must therefore write its placeholders in
 * that order and in that count.
 */
package app.sync2

import androidx.sqlite.SQLiteConnection
import androidx.room.util.getColumnIndexOrThrow

import app.sync4.SyncOperation

/**
 * Each invoke prepares a new statement from the stored SQL, so one instance can be invoked more
 * than once.
 */
class QuerySyncStatesOrClaimBatch(private val sql: String, private val googleId: String, private val itemUuids: List<String>) : (SQLiteConnection) -> List<SyncOperation> {
    override fun invoke(sqlDatabase: SQLiteConnection): List<SyncOperation> {
        val _stmt = sqlDatabase.prepare(sql)
        try {
            // Placeholders count from 1. With two item uuids, the account binds at 1, "pending" at
            // 2, and the uuids at 3 and 4, so the SQL needs exactly four placeholders.
            var _argIndex = 1
            _stmt.bindText(_argIndex, googleId)
            _argIndex += 1
            // The state value is fixed here, and no constructor argument can change it.
            _stmt.bindText(_argIndex, "pending")
            _argIndex += 1
            for (item in itemUuids) {
                _stmt.bindText(_argIndex, item)
                _argIndex += 1
            }
            // Positions are resolved by name once, before stepping. getColumnIndexOrThrow throws
            // if the result lacks any of these sixteen names, so a projection narrower than the
            // full row breaks this reader.
            val _columnIndexOfGoogleId = getColumnIndexOrThrow(_stmt, "google_id")
            val _columnIndexOfItemType = getColumnIndexOrThrow(_stmt, "operation_type")
            val _columnIndexOfItemUuid = getColumnIndexOrThrow(_stmt, "item_uuid")
            val _columnIndexOfStatus = getColumnIndexOrThrow(_stmt, "state")
            val _columnIndexOfEnqueuedAt = getColumnIndexOrThrow(_stmt, "enqueued_at")
            val _columnIndexOfUpdatedAt = getColumnIndexOrThrow(_stmt, "updated_at")
            val _columnIndexOfSpareText1 = getColumnIndexOrThrow(_stmt, "rs_1")
            val _columnIndexOfSpareText2 = getColumnIndexOrThrow(_stmt, "rs_2")
            val _columnIndexOfSpareText3 = getColumnIndexOrThrow(_stmt, "rs_3")
            val _columnIndexOfSpareText4 = getColumnIndexOrThrow(_stmt, "rs_4")
            val _columnIndexOfSpareText5 = getColumnIndexOrThrow(_stmt, "rs_5")
            val _columnIndexOfSpareLong1 = getColumnIndexOrThrow(_stmt, "rl_1")
            val _columnIndexOfSpareLong2 = getColumnIndexOrThrow(_stmt, "rl_2")
            val _columnIndexOfSpareLong3 = getColumnIndexOrThrow(_stmt, "rl_3")
            val _columnIndexOfSpareLong4 = getColumnIndexOrThrow(_stmt, "rl_4")
            val _columnIndexOfSpareLong5 = getColumnIndexOrThrow(_stmt, "rl_5")
            val _result = mutableListOf<SyncOperation>()
            // step() returns false once the rows run out, so a query that matches nothing yields
            // an empty list.
            while (_stmt.step()) {
                val _item: SyncOperation
                val _tmpGoogleId: String
                _tmpGoogleId = _stmt.getText(_columnIndexOfGoogleId)
                val _tmpItemType: String
                _tmpItemType = _stmt.getText(_columnIndexOfItemType)
                val _tmpItemUuid: String
                _tmpItemUuid = _stmt.getText(_columnIndexOfItemUuid)
                val _tmpStatus: String
                _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                val _tmpEnqueuedAt: Long
                _tmpEnqueuedAt = _stmt.getLong(_columnIndexOfEnqueuedAt)
                val _tmpUpdatedAt: Long
                _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                val _tmpSpareText1: String
                _tmpSpareText1 = _stmt.getText(_columnIndexOfSpareText1)
                val _tmpSpareText2: String
                _tmpSpareText2 = _stmt.getText(_columnIndexOfSpareText2)
                val _tmpSpareText3: String
                _tmpSpareText3 = _stmt.getText(_columnIndexOfSpareText3)
                val _tmpSpareText4: String
                _tmpSpareText4 = _stmt.getText(_columnIndexOfSpareText4)
                val _tmpSpareText5: String
                _tmpSpareText5 = _stmt.getText(_columnIndexOfSpareText5)
                val _tmpSpareLong1: Long
                _tmpSpareLong1 = _stmt.getLong(_columnIndexOfSpareLong1)
                val _tmpSpareLong2: Long
                _tmpSpareLong2 = _stmt.getLong(_columnIndexOfSpareLong2)
                val _tmpSpareLong3: Long
                _tmpSpareLong3 = _stmt.getLong(_columnIndexOfSpareLong3)
                val _tmpSpareLong4: Long
                _tmpSpareLong4 = _stmt.getLong(_columnIndexOfSpareLong4)
                val _tmpSpareLong5: Long
                _tmpSpareLong5 = _stmt.getLong(_columnIndexOfSpareLong5)
                // Arguments are positional, and swapping two values of the same type here would
                // compile while mixing up the fields.
                _item = SyncOperation(_tmpGoogleId,_tmpItemType,_tmpItemUuid,_tmpStatus,_tmpEnqueuedAt,_tmpUpdatedAt,_tmpSpareText1,_tmpSpareText2,_tmpSpareText3,_tmpSpareText4,_tmpSpareText5,_tmpSpareLong1,_tmpSpareLong2,_tmpSpareLong3,_tmpSpareLong4,_tmpSpareLong5)
                _result.add(_item)
            }
            return _result
        } finally {
            // This runs both on success and on any throw from binding, lookup or mapping, so the
            // statement is always released.
            _stmt.close()
        }
    }
}
