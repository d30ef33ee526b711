/*
 * Implements SyncDao for the sync_local_only_deletion table, whose rows hold an account, an item
 * type, an item uuid, a deletion time and ten spare columns. Every method gets its connection from
 * Room's performSuspending: writes pass read-only false with a transaction, and reads pass
 * read-only true without one. Inserts go through one shared EntityInsertAdapter, while the other
 * methods prepare their own SQL, bind values by position and close the statement in finally. The
 * two list-based methods first expand an IN (...) list with one placeholder per uuid, outside the
 * connection block.
 */
package app.sync2

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.sync4.SyncLocalOnlyDeletion

/**
 * Holds the database and the insert adapter, and each call obtains its connection through
 * performSuspending.
 */
class SyncStateDaoImpl2(
    private val database: RoomDatabase,
) : SyncDao {
    /**
     * Created once per instance, its insert prepares the createQuery SQL, then binds and steps it
     * for each entity in the list.
     */
    private val __insertAdapterOfSyncLocalOnlyDeletion = object : EntityInsertAdapter<SyncLocalOnlyDeletion>() {
        // OR REPLACE makes a row that conflicts with a stored one on a key overwrite it instead of
        // failing, so when two entities in one list share a key, the later one remains.
        override fun createQuery(): String = "INSERT OR REPLACE INTO `sync_local_only_deletion` (`google_id`,`item_type`,`item_uuid`,`deleted_at`,`rs_1`,`rs_2`,`rs_3`,`rs_4`,`rs_5`,`rl_1`,`rl_2`,`rl_3`,`rl_4`,`rl_5`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        // Indices 1 to 14 follow the column list in createQuery, so moving a column there requires
        // moving its bind here.
        override fun bind(statement: SQLiteStatement, entity: SyncLocalOnlyDeletion) {
            statement.bindText(1, entity.googleId)
            statement.bindText(2, entity.itemType)
            statement.bindText(3, entity.itemUuid)
            statement.bindLong(4, entity.deletedAt)
            statement.bindText(5, entity.rs1)
            statement.bindText(6, entity.rs2)
            statement.bindText(7, entity.rs3)
            statement.bindText(8, entity.rs4)
            statement.bindText(9, entity.rs5)
            statement.bindLong(10, entity.rl1)
            statement.bindLong(11, entity.rl2)
            statement.bindLong(12, entity.rl3)
            statement.bindLong(13, entity.rl4)
            statement.bindLong(14, entity.rl5)
        }
    }

    /**
     * Because this runs in a write transaction, an exception on any entity rolls back the whole
     * list, and an empty list inserts nothing.
     */
    override suspend fun upsert(states: ArrayList<SyncLocalOnlyDeletion>): Unit = performSuspending(database, false, true) { _connection ->
        __insertAdapterOfSyncLocalOnlyDeletion.insert(_connection, states)
    }

    /**
     * The placeholder count follows itemUuid.size: three uuids give IN (?,?,?), bound at indices
     * 3, 4 and 5 after the account and the item type.
     */
    override suspend fun deleteByStatuses(googleId: String, itemType: String, itemUuid: List<String>) {
        val _stringBuilder = StringBuilder()
        _stringBuilder.append("DELETE FROM sync_local_only_deletion WHERE google_id = ? AND item_type = ? AND item_uuid IN (")
        appendPlaceholders(_stringBuilder, itemUuid.size)
        _stringBuilder.append(")")
        val _sql = _stringBuilder.toString()
        // Binding and stepping run inside a write transaction, and finally closes the statement
        // even when a bind throws.
        performSuspending(database, false, true) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                var _argIndex = 1
                _stmt.bindText(_argIndex, googleId)
                _argIndex += 1
                _stmt.bindText(_argIndex, itemType)
                _argIndex += 1
                for (item in itemUuid) {
                    _stmt.bindText(_argIndex, item)
                    _argIndex += 1
                }
                _stmt.step()
                getTotalChangedRows(_connection)
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Removes every row of the account, whatever its item type.
     */
    override suspend fun deleteAccount(googleId: String): Unit = performSuspending(database, false, true) { _connection ->
        val _stmt = _connection.prepare("DELETE FROM sync_local_only_deletion WHERE google_id = ?")
        try {
            var _argIndex = 1
            _stmt.bindText(_argIndex, googleId)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    /**
     * This read is read-only and runs without a transaction. With no ORDER BY, rows come back in
     * whatever order SQLite returns them.
     */
    override suspend fun getByAccount(googleId: String): List<SyncLocalOnlyDeletion> = performSuspending(database, true, false) { _connection ->
        val _stmt = _connection.prepare("SELECT * FROM sync_local_only_deletion WHERE google_id = ?")
        try {
            var _argIndex = 1
            _stmt.bindText(_argIndex, googleId)
            // All fourteen names must be in the result, and a missing one throws before any row is
            // read.
            val _columnIndexOfGoogleId = getColumnIndexOrThrow(_stmt, "google_id")
            val _columnIndexOfItemType = getColumnIndexOrThrow(_stmt, "item_type")
            val _columnIndexOfItemUuid = getColumnIndexOrThrow(_stmt, "item_uuid")
            val _columnIndexOfDeletedAt = getColumnIndexOrThrow(_stmt, "deleted_at")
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
            val _result = mutableListOf<SyncLocalOnlyDeletion>()
            // Each true from step() exposes one row, so an account with no rows gives an empty
            // list.
            while (_stmt.step()) {
                // The argument order is the entity's constructor order, with text spares before
                // long spares, which is the same order the insert adapter binds.
                val _item = SyncLocalOnlyDeletion(
                    _stmt.getText(_columnIndexOfGoogleId),
                    _stmt.getText(_columnIndexOfItemType),
                    _stmt.getText(_columnIndexOfItemUuid),
                    _stmt.getLong(_columnIndexOfDeletedAt),
                    _stmt.getText(_columnIndexOfSpareText1),
                    _stmt.getText(_columnIndexOfSpareText2),
                    _stmt.getText(_columnIndexOfSpareText3),
                    _stmt.getText(_columnIndexOfSpareText4),
                    _stmt.getText(_columnIndexOfSpareText5),
                    _stmt.getLong(_columnIndexOfSpareLong1),
                    _stmt.getLong(_columnIndexOfSpareLong2),
                    _stmt.getLong(_columnIndexOfSpareLong3),
                    _stmt.getLong(_columnIndexOfSpareLong4),
                    _stmt.getLong(_columnIndexOfSpareLong5),
                )
                _result.add(_item)
            }
            // The list is the block's value, and performSuspending hands it back to the caller.
            _result
        } finally {
            _stmt.close()
        }
    }

    /**
     * All four values must match, so a row stored with a different deleted_at stays. The result is
     * the changed-row count, which is 0 when nothing matched.
     */
    override suspend fun deleteEntry(googleId: String, itemType: String, itemUuid: String, deletedAt: Long): Int = performSuspending(database, false, true) { _connection ->
        val _stmt = _connection.prepare("DELETE FROM sync_local_only_deletion WHERE google_id = ? AND item_type = ? AND item_uuid = ? AND deleted_at = ?")
        try {
            _stmt.bindText(1, googleId)
            _stmt.bindText(2, itemType)
            _stmt.bindText(3, itemUuid)
            _stmt.bindLong(4, deletedAt)
            _stmt.step()
            getTotalChangedRows(_connection)
        } finally {
            _stmt.close()
        }
    }

    /**
     * Only reads: it returns the stored deletions of one account and type whose uuid is in the
     * list, under read-only access, and changes no row.
     */
    override suspend fun updateLocalDeletion(googleId: String, itemType: String, itemUuid: List<String>): List<SyncLocalOnlyDeletion> {
        val _stringBuilder = StringBuilder()
        _stringBuilder.append("SELECT * FROM sync_local_only_deletion WHERE google_id = ? AND item_type = ? AND item_uuid IN (")
        // Uses the same expansion as deleteByStatuses, so both methods accept the same uuid lists.
        appendPlaceholders(_stringBuilder, itemUuid.size)
        _stringBuilder.append(")")
        val _sql = _stringBuilder.toString()
        // The SQL is built before entering the block, so only statement work happens on the
        // connection.
        return performSuspending(database, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                var _argIndex = 1
                _stmt.bindText(_argIndex, googleId)
                _argIndex += 1
                _stmt.bindText(_argIndex, itemType)
                _argIndex += 1
                for (item in itemUuid) {
                    _stmt.bindText(_argIndex, item)
                    _argIndex += 1
                }
                // Indices are resolved once before the loop, not for each row.
                val _columnIndexOfGoogleId = getColumnIndexOrThrow(_stmt, "google_id")
                val _columnIndexOfItemType = getColumnIndexOrThrow(_stmt, "item_type")
                val _columnIndexOfItemUuid = getColumnIndexOrThrow(_stmt, "item_uuid")
                val _columnIndexOfDeletedAt = getColumnIndexOrThrow(_stmt, "deleted_at")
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
                val _result = mutableListOf<SyncLocalOnlyDeletion>()
                // Uuids without a stored row add nothing, and a uuid listed twice still yields its
                // row once because IN only tests membership, so the result can be shorter than
                // itemUuid.
                while (_stmt.step()) {
                    val _item: SyncLocalOnlyDeletion
                    val _tmpGoogleId: String
                    _tmpGoogleId = _stmt.getText(_columnIndexOfGoogleId)
                    val _tmpItemType: String
                    _tmpItemType = _stmt.getText(_columnIndexOfItemType)
                    val _tmpItemUuid: String
                    _tmpItemUuid = _stmt.getText(_columnIndexOfItemUuid)
                    val _tmpDeletedAt: Long
                    _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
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
                    // Uses the same positional order as getByAccount, so keep both readers and the
                    // adapter in step when columns change.
                    _item = SyncLocalOnlyDeletion(_tmpGoogleId,_tmpItemType,_tmpItemUuid,_tmpDeletedAt,_tmpSpareText1,_tmpSpareText2,_tmpSpareText3,_tmpSpareText4,_tmpSpareText5,_tmpSpareLong1,_tmpSpareLong2,_tmpSpareLong3,_tmpSpareLong4,_tmpSpareLong5)
                    _result.add(_item)
                }
                _result
            } finally {
                // Closes the statement both on the normal return and on any throw.
                _stmt.close()
            }
        }
    }
}
