package app.sync2

import app.sync4.SyncLocalOnlyDeletion

/**
 * Database access for sync_local_only_deletion rows, filtered by account, item type and item UUID.
 */
class SyncStateDaoImpl2(
    private val database: d3.t_2,
) : SyncDao {
    private val __insertAdapterOfSyncLocalOnlyDeletion = object : d3.h_2<SyncLocalOnlyDeletion>() {
        // With OR REPLACE, a row that collides on a unique key is deleted and the new one is
        // written, so an upsert overwrites rather than fails.
        override fun b(): String = "INSERT OR REPLACE INTO `sync_local_only_deletion` (`google_id`,`item_type`,`item_uuid`,`deleted_at`,`rs_1`,`rs_2`,`rs_3`,`rs_4`,`rs_5`,`rl_1`,`rl_2`,`rl_3`,`rl_4`,`rl_5`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        // Positions 1 to 14 follow the column list in the INSERT: the three key fields and
        // deleted_at, then rs_1–rs_5, then rl_1–rl_5.
        override fun a(statement: k3.d_2, entity: SyncLocalOnlyDeletion) {
            statement.Y(1, entity.googleId)
            statement.Y(2, entity.itemType)
            statement.Y(3, entity.itemUuid)
            statement.a(4, entity.deletedAt)
            statement.Y(5, entity.spareText1)
            statement.Y(6, entity.spareText2)
            statement.Y(7, entity.spareText3)
            statement.Y(8, entity.spareText4)
            statement.Y(9, entity.spareText5)
            statement.a(10, entity.spareLong1)
            statement.a(11, entity.spareLong2)
            statement.a(12, entity.spareLong3)
            statement.a(13, entity.spareLong4)
            statement.a(14, entity.spareLong5)
        }
    }

    /**
     * Writes the whole list in one call; an entry that collides with an existing row replaces it.
     */
    override suspend fun upsert(states: ArrayList<SyncLocalOnlyDeletion>): Unit = i3.b_2.e(database, false, true) { sqlDatabase ->
        __insertAdapterOfSyncLocalOnlyDeletion.d(sqlDatabase, states)
    }

    /**
     * Deletes the rows of one account and type whose item_uuid is in the list; rows of other types
     * with the same UUID stay.
     */
    override suspend fun deleteByStatuses(googleId: String, itemType: String, itemUuid: List<String>) {
        val _stringBuilder = StringBuilder()
        _stringBuilder.append("DELETE FROM sync_local_only_deletion WHERE google_id = ? AND item_type = ? AND item_uuid IN (")
        // The IN list must end up with one placeholder per itemUuid, to match the values supplied
        // after the two fixed arguments.
        i3.q_2.a(itemUuid.size, _stringBuilder)
        _stringBuilder.append(")")
        val _sql = _stringBuilder.toString()
        i3.b_2.e(database, false, true) { sqlDatabase ->
            val _stmt = sqlDatabase.f1(_sql)
            try {
                // Argument order follows the SQL: account, item type, then the UUIDs in list
                // order. For two UUIDs the positions run from 1 to 4.
                var _argIndex = 1
                _stmt.Y(_argIndex, googleId)
                _argIndex += 1
                _stmt.Y(_argIndex, itemType)
                _argIndex += 1
                for (item in itemUuid) {
                    _stmt.Y(_argIndex, item)
                    _argIndex += 1
                }
                _stmt.Y0()
                i3.n_2.b(sqlDatabase)
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Clears every deletion row of the account, whatever its item type.
     */
    override suspend fun deleteAccount(googleId: String): Unit = i3.b_2.e(database, false, true) { sqlDatabase ->
        val _stmt = sqlDatabase.f1("DELETE FROM sync_local_only_deletion WHERE google_id = ?")
        try {
            var _argIndex = 1
            _stmt.Y(_argIndex, googleId)
            _stmt.Y0()
        } finally {
            _stmt.close()
        }
    }

    /**
     * There is no ORDER BY, so rows come back in no defined order.
     */
    override suspend fun getByAccount(googleId: String): List<SyncLocalOnlyDeletion> = i3.b_2.e(database, true, false) { sqlDatabase ->
        val _stmt = sqlDatabase.f1("SELECT * FROM sync_local_only_deletion WHERE google_id = ?")
        try {
            var _argIndex = 1
            _stmt.Y(_argIndex, googleId)
            val _columnIndexOfGoogleId = i3.o_2.c(_stmt, "google_id")
            val _columnIndexOfItemType = i3.o_2.c(_stmt, "item_type")
            val _columnIndexOfItemUuid = i3.o_2.c(_stmt, "item_uuid")
            val _columnIndexOfDeletedAt = i3.o_2.c(_stmt, "deleted_at")
            val _columnIndexOfSpareText1 = i3.o_2.c(_stmt, "rs_1")
            val _columnIndexOfSpareText2 = i3.o_2.c(_stmt, "rs_2")
            val _columnIndexOfSpareText3 = i3.o_2.c(_stmt, "rs_3")
            val _columnIndexOfSpareText4 = i3.o_2.c(_stmt, "rs_4")
            val _columnIndexOfSpareText5 = i3.o_2.c(_stmt, "rs_5")
            val _columnIndexOfSpareLong1 = i3.o_2.c(_stmt, "rl_1")
            val _columnIndexOfSpareLong2 = i3.o_2.c(_stmt, "rl_2")
            val _columnIndexOfSpareLong3 = i3.o_2.c(_stmt, "rl_3")
            val _columnIndexOfSpareLong4 = i3.o_2.c(_stmt, "rl_4")
            val _columnIndexOfSpareLong5 = i3.o_2.c(_stmt, "rl_5")
            val _result = mutableListOf<SyncLocalOnlyDeletion>()
            while (_stmt.Y0()) {
                // Constructor arguments are positional: the keys, deleted_at, rs_1–rs_5, then
                // rl_1–rl_5, the same order in which the INSERT writes them.
                val _item = SyncLocalOnlyDeletion(
                    _stmt.u0(_columnIndexOfGoogleId),
                    _stmt.u0(_columnIndexOfItemType),
                    _stmt.u0(_columnIndexOfItemUuid),
                    _stmt.getLong(_columnIndexOfDeletedAt),
                    _stmt.u0(_columnIndexOfSpareText1),
                    _stmt.u0(_columnIndexOfSpareText2),
                    _stmt.u0(_columnIndexOfSpareText3),
                    _stmt.u0(_columnIndexOfSpareText4),
                    _stmt.u0(_columnIndexOfSpareText5),
                    _stmt.getLong(_columnIndexOfSpareLong1),
                    _stmt.getLong(_columnIndexOfSpareLong2),
                    _stmt.getLong(_columnIndexOfSpareLong3),
                    _stmt.getLong(_columnIndexOfSpareLong4),
                    _stmt.getLong(_columnIndexOfSpareLong5),
                )
                _result.add(_item)
            }
            _result
        } finally {
            _stmt.close()
        }
    }

    /**
     * deleted_at must match too, so if the item was deleted again at a new time, that newer row
     * survives.
     */
    override suspend fun deleteEntry(googleId: String, itemType: String, itemUuid: String, deletedAt: Long): Int = i3.b_2.e(database, false, true) { sqlDatabase ->
        val _stmt = sqlDatabase.f1("DELETE FROM sync_local_only_deletion WHERE google_id = ? AND item_type = ? AND item_uuid = ? AND deleted_at = ?")
        try {
            _stmt.Y(1, googleId)
            _stmt.Y(2, itemType)
            _stmt.Y(3, itemUuid)
            _stmt.a(4, deletedAt)
            _stmt.Y0()
            i3.n_2.b(sqlDatabase)
        } finally {
            _stmt.close()
        }
    }

    /**
     * Only reads: returns the rows of one account and type whose item_uuid is in the list, in no
     * defined order.
     */
    override suspend fun updateLocalDeletion(googleId: String, itemType: String, itemUuid: List<String>): List<SyncLocalOnlyDeletion> {
        val _stringBuilder = StringBuilder()
        _stringBuilder.append("SELECT * FROM sync_local_only_deletion WHERE google_id = ? AND item_type = ? AND item_uuid IN (")
        i3.q_2.a(itemUuid.size, _stringBuilder)
        _stringBuilder.append(")")
        val _sql = _stringBuilder.toString()
        return i3.b_2.e(database, true, false) { sqlDatabase ->
            val _stmt = sqlDatabase.f1(_sql)
            try {
                // Same argument layout as deleteByStatuses: account, item type, then one value per
                // UUID.
                var _argIndex = 1
                _stmt.Y(_argIndex, googleId)
                _argIndex += 1
                _stmt.Y(_argIndex, itemType)
                _argIndex += 1
                for (item in itemUuid) {
                    _stmt.Y(_argIndex, item)
                    _argIndex += 1
                }
                val _columnIndexOfGoogleId = i3.o_2.c(_stmt, "google_id")
                val _columnIndexOfItemType = i3.o_2.c(_stmt, "item_type")
                val _columnIndexOfItemUuid = i3.o_2.c(_stmt, "item_uuid")
                val _columnIndexOfDeletedAt = i3.o_2.c(_stmt, "deleted_at")
                val _columnIndexOfSpareText1 = i3.o_2.c(_stmt, "rs_1")
                val _columnIndexOfSpareText2 = i3.o_2.c(_stmt, "rs_2")
                val _columnIndexOfSpareText3 = i3.o_2.c(_stmt, "rs_3")
                val _columnIndexOfSpareText4 = i3.o_2.c(_stmt, "rs_4")
                val _columnIndexOfSpareText5 = i3.o_2.c(_stmt, "rs_5")
                val _columnIndexOfSpareLong1 = i3.o_2.c(_stmt, "rl_1")
                val _columnIndexOfSpareLong2 = i3.o_2.c(_stmt, "rl_2")
                val _columnIndexOfSpareLong3 = i3.o_2.c(_stmt, "rl_3")
                val _columnIndexOfSpareLong4 = i3.o_2.c(_stmt, "rl_4")
                val _columnIndexOfSpareLong5 = i3.o_2.c(_stmt, "rl_5")
                val _result = mutableListOf<SyncLocalOnlyDeletion>()
                while (_stmt.Y0()) {
                    val _item: SyncLocalOnlyDeletion
                    val _tmpGoogleId: String
                    _tmpGoogleId = _stmt.u0(_columnIndexOfGoogleId)
                    val _tmpItemType: String
                    _tmpItemType = _stmt.u0(_columnIndexOfItemType)
                    val _tmpItemUuid: String
                    _tmpItemUuid = _stmt.u0(_columnIndexOfItemUuid)
                    val _tmpDeletedAt: Long
                    _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
                    val _tmpSpareText1: String
                    _tmpSpareText1 = _stmt.u0(_columnIndexOfSpareText1)
                    val _tmpSpareText2: String
                    _tmpSpareText2 = _stmt.u0(_columnIndexOfSpareText2)
                    val _tmpSpareText3: String
                    _tmpSpareText3 = _stmt.u0(_columnIndexOfSpareText3)
                    val _tmpSpareText4: String
                    _tmpSpareText4 = _stmt.u0(_columnIndexOfSpareText4)
                    val _tmpSpareText5: String
                    _tmpSpareText5 = _stmt.u0(_columnIndexOfSpareText5)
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
                    // Positional, in the same order as the INSERT column list.
                    _item = SyncLocalOnlyDeletion(_tmpGoogleId,_tmpItemType,_tmpItemUuid,_tmpDeletedAt,_tmpSpareText1,_tmpSpareText2,_tmpSpareText3,_tmpSpareText4,_tmpSpareText5,_tmpSpareLong1,_tmpSpareLong2,_tmpSpareLong3,_tmpSpareLong4,_tmpSpareLong5)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }
}
