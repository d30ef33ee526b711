/*
 * Implements SyncStateDao over Room's connection API for the sync_state table, whose rows the
 * queries pick out by account, item type and uuid, each row carrying a status, a dirty flag, edit
 * times and spare rs_ and rl_ columns. Each write runs through performSuspending with a write
 * transaction, or through performInTransactionSuspending where an inherited body is wrapped; reads
 * run read-only without a transaction, and observeByAccount returns a Flow that re-queries when
 * sync_state changes. Queries over a list first build their SQL with one placeholder per element,
 * then bind the fixed arguments and elements in the exact order the placeholders appear.
 */
package app.sync2

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import app.sync4.SyncState
import kotlinx.coroutines.flow.Flow

/**
 * Holds the database and two insert adapters built once in the constructor; each method that
 * prepares its own statement closes it in a finally block, so a failed bind or step does not leave
 * it open.
 */
@Suppress("UNCHECKED_CAST")
class SyncStateDaoImpl : SyncStateDao {
    /**
     * Database whose connections every query and adapter call runs on; no connection is kept
     * beyond the lambda it is handed to.
     */
    private val __db: RoomDatabase

    /**
     * INSERT OR REPLACE adapter used by upsert: on a uniqueness conflict SQLite drops the existing
     * row and writes the new one, so every column, status and dirty included, comes from the
     * incoming state.
     */
    private val __insertAdapterOfSyncState: EntityInsertAdapter<SyncState>

    /**
     * INSERT OR IGNORE adapter used by upsertDirty: a state that conflicts with an existing row is
     * skipped and the stored row keeps its values.
     */
    private val __insertAdapterOfSyncState_1: EntityInsertAdapter<SyncState>

    /**
     * Both adapters share one column list and one bind body and differ only in the conflict
     * clause, so a column added to one query and bind must be added to the other too.
     */
    public constructor(__db: RoomDatabase) {
        this.__db = __db
        this.__insertAdapterOfSyncState = object : EntityInsertAdapter<SyncState>() {
            protected override fun createQuery(): String = "INSERT OR REPLACE INTO `sync_state` (`google_id`,`item_type`,`item_uuid`,`status`,`dirty`,`local_edit_time`,`remote_edit_time`,`message`,`display_name`,`page_count`,`locally_deleted`,`cover_thumbnail_link`,`updated_at`,`rs_1`,`rs_2`,`rs_3`,`rs_4`,`rs_5`,`rl_1`,`rl_2`,`rl_3`,`rl_4`,`rl_5`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

            // Binds the 23 columns by position in the order of the column list; booleans become 1
            // or 0 and pageCount is widened to Long, which the read paths undo with a != 0 test
            // and toInt.
            protected override fun bind(statement: SQLiteStatement, entity: SyncState) {
                statement.bindText(1, entity.googleId)
                statement.bindText(2, entity.itemType)
                statement.bindText(3, entity.itemUuid)
                statement.bindText(4, entity.status)
                val _tmp: Int = if (entity.dirty) 1 else 0
                statement.bindLong(5, _tmp.toLong())
                statement.bindLong(6, entity.localEditTime)
                statement.bindLong(7, entity.remoteEditTime)
                statement.bindText(8, entity.message)
                statement.bindText(9, entity.displayName)
                statement.bindLong(10, entity.pageCount.toLong())
                val _tmp_1: Int = if (entity.locallyDeleted) 1 else 0
                statement.bindLong(11, _tmp_1.toLong())
                statement.bindText(12, entity.coverThumbnailLink)
                statement.bindLong(13, entity.updatedAt)
                statement.bindText(14, entity.rs1)
                statement.bindText(15, entity.rs2)
                statement.bindText(16, entity.rs3)
                statement.bindText(17, entity.rs4)
                statement.bindText(18, entity.rs5)
                statement.bindLong(19, entity.rl1)
                statement.bindLong(20, entity.rl2)
                statement.bindLong(21, entity.rl3)
                statement.bindLong(22, entity.rl4)
                statement.bindLong(23, entity.rl5)
            }
        }
        this.__insertAdapterOfSyncState_1 = object : EntityInsertAdapter<SyncState>() {
            protected override fun createQuery(): String = "INSERT OR IGNORE INTO `sync_state` (`google_id`,`item_type`,`item_uuid`,`status`,`dirty`,`local_edit_time`,`remote_edit_time`,`message`,`display_name`,`page_count`,`locally_deleted`,`cover_thumbnail_link`,`updated_at`,`rs_1`,`rs_2`,`rs_3`,`rs_4`,`rs_5`,`rl_1`,`rl_2`,`rl_3`,`rl_4`,`rl_5`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: SyncState) {
                statement.bindText(1, entity.googleId)
                statement.bindText(2, entity.itemType)
                statement.bindText(3, entity.itemUuid)
                statement.bindText(4, entity.status)
                val _tmp: Int = if (entity.dirty) 1 else 0
                statement.bindLong(5, _tmp.toLong())
                statement.bindLong(6, entity.localEditTime)
                statement.bindLong(7, entity.remoteEditTime)
                statement.bindText(8, entity.message)
                statement.bindText(9, entity.displayName)
                statement.bindLong(10, entity.pageCount.toLong())
                val _tmp_1: Int = if (entity.locallyDeleted) 1 else 0
                statement.bindLong(11, _tmp_1.toLong())
                statement.bindText(12, entity.coverThumbnailLink)
                statement.bindLong(13, entity.updatedAt)
                statement.bindText(14, entity.rs1)
                statement.bindText(15, entity.rs2)
                statement.bindText(16, entity.rs3)
                statement.bindText(17, entity.rs4)
                statement.bindText(18, entity.rs5)
                statement.bindLong(19, entity.rl1)
                statement.bindLong(20, entity.rl2)
                statement.bindLong(21, entity.rl3)
                statement.bindLong(22, entity.rl4)
                statement.bindLong(23, entity.rl5)
            }
        }
    }

    /**
     * Writes all states through the REPLACE adapter inside one write transaction, so the list is
     * committed as a whole.
     */
    public override suspend fun upsert(states: List<SyncState>) {
        performSuspending(
            db = __db,
            isReadOnly = false,
            inTransaction = true,
        ) { _connection: SQLiteConnection ->
            __insertAdapterOfSyncState.insert(_connection, states)
        }
    }

    /**
     * Moves one document item to a new status only if its current status is in statuses, stamping
     * updatedAt, and returns the changed-row count, so 0 means the guard did not match. Example:
     * statuses ["a", "b"] gives "status IN (?,?)", bound at positions 6 and 7. An empty list
     * yields "IN ()", which SQLite treats as matching nothing.
     */
    public override suspend fun updateStatus(
        googleId: String,
        itemUuid: String,
        status: String,
        updatedAt: Long,
        statuses: List<String>,
    ): Int {
        // The IN list's length depends on statuses, so the SQL text is built on each call rather
        // than held as a constant.
        val _sql: String = buildString {
            append("UPDATE sync_state SET status = ?, updated_at = ? WHERE google_id = ? AND item_type = ? AND item_uuid = ? AND status IN (")
            appendPlaceholders(this, statuses.size)
            append(")")
        }
        // Runs the UPDATE in a write transaction and returns the lambda's last expression, the
        // changed-row count.
        return performSuspending(
            db = __db,
            isReadOnly = false,
            inTransaction = true,
        ) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                _stmt.bindText(1, status)
                _stmt.bindLong(2, updatedAt)
                _stmt.bindText(3, googleId)
                // item_type is fixed to "document", so rows of any other type are never touched by
                // this method.
                _stmt.bindText(4, "document")
                _stmt.bindText(5, itemUuid)
                // Five fixed arguments come first, so list elements start at 6 to line up with the
                // placeholders appended after them.
                var _argIndex: Int = 6
                statuses.forEach { _item: String ->
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                _stmt.step()
                // Read on the same connection right after the step, so the count is the rows this
                // UPDATE changed.
                getTotalChangedRows(_connection)
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Removes every sync_state row of the account, whatever its type, status or dirty flag.
     */
    public override suspend fun deleteByAccount(googleId: String) {
        performSuspending(
            db = __db,
            isReadOnly = false,
            inTransaction = true,
        ) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM sync_state WHERE google_id = ?")
            try {
                _stmt.bindText(1, googleId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Reads the account's rows whose status is in statuses, newest remote_edit_time first, with
     * ties ordered by item_uuid ascending so equal times still come back in a stable order.
     * Example: rows c(5), b(9), a(9) come back as a(9), b(9), c(5). Runs read-only outside a
     * transaction.
     */
    public override suspend fun fetchByAccount(googleId: String, statuses: List<String>): List<SyncState> {
        val _sql: String = buildString {
            append("SELECT * FROM sync_state WHERE google_id = ? AND status IN (")
            appendPlaceholders(this, statuses.size)
            append(") ORDER BY remote_edit_time DESC, item_uuid ASC")
        }
        return performSuspending(
            db = __db,
            isReadOnly = true,
            inTransaction = false,
        ) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // The account id takes position 1; the index then moves to 2 for the status
                // placeholders appended after it.
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, googleId)
                _argIndex = 2
                statuses.forEach { _item: String ->
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                // Column positions are looked up by name once before stepping, so a table that
                // lacks any of these columns makes the call throw before any row is read.
                val _columnIndexOfGoogleId: Int = getColumnIndexOrThrow(_stmt, "google_id")
                val _columnIndexOfItemType: Int = getColumnIndexOrThrow(_stmt, "item_type")
                val _columnIndexOfItemUuid: Int = getColumnIndexOrThrow(_stmt, "item_uuid")
                val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
                val _columnIndexOfLocalEditTime: Int = getColumnIndexOrThrow(_stmt, "local_edit_time")
                val _columnIndexOfRemoteEditTime: Int = getColumnIndexOrThrow(_stmt, "remote_edit_time")
                val _columnIndexOfMessage: Int = getColumnIndexOrThrow(_stmt, "message")
                val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "display_name")
                val _columnIndexOfPageCount: Int = getColumnIndexOrThrow(_stmt, "page_count")
                val _columnIndexOfLocallyDeleted: Int = getColumnIndexOrThrow(_stmt, "locally_deleted")
                val _columnIndexOfCoverThumbnailLink: Int = getColumnIndexOrThrow(_stmt, "cover_thumbnail_link")
                val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
                val _columnIndexOfSpareText1: Int = getColumnIndexOrThrow(_stmt, "rs_1")
                val _columnIndexOfSpareText2: Int = getColumnIndexOrThrow(_stmt, "rs_2")
                val _columnIndexOfSpareText3: Int = getColumnIndexOrThrow(_stmt, "rs_3")
                val _columnIndexOfSpareText4: Int = getColumnIndexOrThrow(_stmt, "rs_4")
                val _columnIndexOfSpareText5: Int = getColumnIndexOrThrow(_stmt, "rs_5")
                val _columnIndexOfSpareLong1: Int = getColumnIndexOrThrow(_stmt, "rl_1")
                val _columnIndexOfSpareLong2: Int = getColumnIndexOrThrow(_stmt, "rl_2")
                val _columnIndexOfSpareLong3: Int = getColumnIndexOrThrow(_stmt, "rl_3")
                val _columnIndexOfSpareLong4: Int = getColumnIndexOrThrow(_stmt, "rl_4")
                val _columnIndexOfSpareLong5: Int = getColumnIndexOrThrow(_stmt, "rl_5")
                val _result: MutableList<SyncState> = mutableListOf<SyncState>()
                // Each step yields one row; dirty and locally_deleted come back true for any
                // nonzero stored value, and page_count is narrowed back to Int.
                while (_stmt.step()) {
                    _result.add(
                        SyncState(
                            _stmt.getText(_columnIndexOfGoogleId),
                            _stmt.getText(_columnIndexOfItemType),
                            _stmt.getText(_columnIndexOfItemUuid),
                            _stmt.getText(_columnIndexOfStatus),
                            _stmt.getLong(_columnIndexOfDirty).toInt() != 0,
                            _stmt.getLong(_columnIndexOfLocalEditTime),
                            _stmt.getLong(_columnIndexOfRemoteEditTime),
                            _stmt.getText(_columnIndexOfMessage),
                            _stmt.getText(_columnIndexOfDisplayName),
                            _stmt.getLong(_columnIndexOfPageCount).toInt(),
                            _stmt.getLong(_columnIndexOfLocallyDeleted).toInt() != 0,
                            _stmt.getText(_columnIndexOfCoverThumbnailLink),
                            _stmt.getLong(_columnIndexOfUpdatedAt),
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
                        ),
                    )
                }
                // Empty when no row matches.
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns the account's rows with dirty = 1 whatever their status, in whatever order SQLite
     * produces, since the query has no ORDER BY.
     */
    public override suspend fun getPendingByAccount(googleId: String): List<SyncState> {
        return performSuspending(
            db = __db,
            isReadOnly = true,
            inTransaction = false,
        ) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM sync_state WHERE google_id = ? AND dirty = 1")
            try {
                // Only the account id is bound; the dirty = 1 test is literal in the SQL.
                _stmt.bindText(1, googleId)
                val _columnIndexOfGoogleId: Int = getColumnIndexOrThrow(_stmt, "google_id")
                val _columnIndexOfItemType: Int = getColumnIndexOrThrow(_stmt, "item_type")
                val _columnIndexOfItemUuid: Int = getColumnIndexOrThrow(_stmt, "item_uuid")
                val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
                val _columnIndexOfLocalEditTime: Int = getColumnIndexOrThrow(_stmt, "local_edit_time")
                val _columnIndexOfRemoteEditTime: Int = getColumnIndexOrThrow(_stmt, "remote_edit_time")
                val _columnIndexOfMessage: Int = getColumnIndexOrThrow(_stmt, "message")
                val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "display_name")
                val _columnIndexOfPageCount: Int = getColumnIndexOrThrow(_stmt, "page_count")
                val _columnIndexOfLocallyDeleted: Int = getColumnIndexOrThrow(_stmt, "locally_deleted")
                val _columnIndexOfCoverThumbnailLink: Int = getColumnIndexOrThrow(_stmt, "cover_thumbnail_link")
                val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
                val _columnIndexOfSpareText1: Int = getColumnIndexOrThrow(_stmt, "rs_1")
                val _columnIndexOfSpareText2: Int = getColumnIndexOrThrow(_stmt, "rs_2")
                val _columnIndexOfSpareText3: Int = getColumnIndexOrThrow(_stmt, "rs_3")
                val _columnIndexOfSpareText4: Int = getColumnIndexOrThrow(_stmt, "rs_4")
                val _columnIndexOfSpareText5: Int = getColumnIndexOrThrow(_stmt, "rs_5")
                val _columnIndexOfSpareLong1: Int = getColumnIndexOrThrow(_stmt, "rl_1")
                val _columnIndexOfSpareLong2: Int = getColumnIndexOrThrow(_stmt, "rl_2")
                val _columnIndexOfSpareLong3: Int = getColumnIndexOrThrow(_stmt, "rl_3")
                val _columnIndexOfSpareLong4: Int = getColumnIndexOrThrow(_stmt, "rl_4")
                val _columnIndexOfSpareLong5: Int = getColumnIndexOrThrow(_stmt, "rl_5")
                val _result: MutableList<SyncState> = mutableListOf<SyncState>()
                while (_stmt.step()) {
                    _result.add(
                        SyncState(
                            _stmt.getText(_columnIndexOfGoogleId),
                            _stmt.getText(_columnIndexOfItemType),
                            _stmt.getText(_columnIndexOfItemUuid),
                            _stmt.getText(_columnIndexOfStatus),
                            _stmt.getLong(_columnIndexOfDirty).toInt() != 0,
                            _stmt.getLong(_columnIndexOfLocalEditTime),
                            _stmt.getLong(_columnIndexOfRemoteEditTime),
                            _stmt.getText(_columnIndexOfMessage),
                            _stmt.getText(_columnIndexOfDisplayName),
                            _stmt.getLong(_columnIndexOfPageCount).toInt(),
                            _stmt.getLong(_columnIndexOfLocallyDeleted).toInt() != 0,
                            _stmt.getText(_columnIndexOfCoverThumbnailLink),
                            _stmt.getLong(_columnIndexOfUpdatedAt),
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
                        ),
                    )
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun deleteByStatus(
        googleId: String,
        status: String,
        alternateStatus: String,
    ) {
        // Positional arguments mean isReadOnly = false and inTransaction = true; the SQL and its
        // bindings live in DeleteSyncStateByStatus.
        performSuspending(__db, false, true, DeleteSyncStateByStatus(googleId, status, alternateStatus))
    }

    /**
     * Deletes the account's document rows whose uuid is listed and whose status is in statuses,
     * plus listed rows in "failed" with remote_edit_time > 0; DeleteSyncStateItems supplies the
     * "document" and "failed" values.
     */
    public override suspend fun deleteItems(
        googleId: String,
        itemUuids: List<String>,
        statuses: List<String>,
    ) {
        // Sizes are taken once and passed on so the placeholders built here and the positions
        // DeleteSyncStateItems binds stay in step. Example: 2 uuids and 1 status give "item_uuid
        // IN (?,?) AND (status IN (?) OR (status = ? AND remote_edit_time > 0))".
        val _itemUuidsSize: Int = itemUuids.size
        val _statusesSize: Int = statuses.size
        val _sql: String = buildString {
            append("DELETE FROM sync_state WHERE google_id = ? AND item_type = ? AND item_uuid IN (")
            appendPlaceholders(this, _itemUuidsSize)
            append(") AND (status IN (")
            appendPlaceholders(this, _statusesSize)
            append(") OR (status = ")
            append("?")
            append(" AND remote_edit_time > 0))")
        }
        performSuspending(
            __db,
            false,
            true,
            DeleteSyncStateItems(_sql, googleId, itemUuids, _itemUuidsSize, statuses, _statusesSize),
        )
    }

    /**
     * Deletes the account's rows of itemType whose uuid is listed, whatever their status; googleId
     * binds at 1, itemType at 2 and the uuids from 3.
     */
    public override suspend fun deleteByUuids(
        googleId: String,
        itemType: String,
        itemUuids: List<String>,
    ) {
        val _sql: String = buildString {
            append("DELETE FROM sync_state WHERE google_id = ? AND item_type = ? AND item_uuid IN (")
            appendPlaceholders(this, itemUuids.size)
            append(")")
        }
        performSuspending(
            db = __db,
            isReadOnly = false,
            inTransaction = true,
        ) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                _stmt.bindText(1, googleId)
                _stmt.bindText(2, itemType)
                var _argIndex: Int = 3
                itemUuids.forEach { _item: String ->
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Goes through the IGNORE adapter, so a state whose row already exists is dropped and only new
     * rows are inserted, all within one write transaction.
     */
    public override suspend fun upsertDirty(states: List<SyncState>) {
        performSuspending(
            db = __db,
            isReadOnly = false,
            inTransaction = true,
        ) { _connection: SQLiteConnection ->
            __insertAdapterOfSyncState_1.insert(_connection, states)
        }
    }

    /**
     * Runs the inherited SyncStateDao body inside performInTransactionSuspending, so the DAO calls
     * it makes share one transaction and commit or roll back together.
     */
    public override suspend fun upsertPreservingStatuses(
        states: List<SyncState>,
        preservedStatuses: List<String>,
    ) {
        performInTransactionSuspending(__db) {
            super.upsertPreservingStatuses(states, preservedStatuses)
        }
    }

    /**
     * Returns a Flow that runs the same query as fetchByAccount when collected and again whenever
     * Room reports sync_state as changed, emitting the fresh list each time. The SQL is built once
     * per call, so the statuses given here apply to every emission.
     */
    public override fun observeByAccount(googleId: String, statuses: List<String>): Flow<List<SyncState>> {
        val _sql: String = buildString {
            append("SELECT * FROM sync_state WHERE google_id = ")
            append("?")
            append(" AND status IN (")
            val _inputSize: Int = statuses.size
            appendPlaceholders(this, _inputSize)
            append(") ORDER BY remote_edit_time DESC, item_uuid ASC")
        }
        return createFlow(
            db = __db,
            inTransaction = false,
            tableNames = arrayOf<String>("sync_state"),
        ) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, googleId)
                _argIndex = 2
                statuses.forEach { _item: String ->
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                val _columnIndexOfGoogleId: Int = getColumnIndexOrThrow(_stmt, "google_id")
                val _columnIndexOfItemType: Int = getColumnIndexOrThrow(_stmt, "item_type")
                val _columnIndexOfItemUuid: Int = getColumnIndexOrThrow(_stmt, "item_uuid")
                val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
                val _columnIndexOfLocalEditTime: Int = getColumnIndexOrThrow(_stmt, "local_edit_time")
                val _columnIndexOfRemoteEditTime: Int = getColumnIndexOrThrow(_stmt, "remote_edit_time")
                val _columnIndexOfMessage: Int = getColumnIndexOrThrow(_stmt, "message")
                val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "display_name")
                val _columnIndexOfPageCount: Int = getColumnIndexOrThrow(_stmt, "page_count")
                val _columnIndexOfLocallyDeleted: Int = getColumnIndexOrThrow(_stmt, "locally_deleted")
                val _columnIndexOfCoverThumbnailLink: Int = getColumnIndexOrThrow(_stmt, "cover_thumbnail_link")
                val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
                val _columnIndexOfSpareText1: Int = getColumnIndexOrThrow(_stmt, "rs_1")
                val _columnIndexOfSpareText2: Int = getColumnIndexOrThrow(_stmt, "rs_2")
                val _columnIndexOfSpareText3: Int = getColumnIndexOrThrow(_stmt, "rs_3")
                val _columnIndexOfSpareText4: Int = getColumnIndexOrThrow(_stmt, "rs_4")
                val _columnIndexOfSpareText5: Int = getColumnIndexOrThrow(_stmt, "rs_5")
                val _columnIndexOfSpareLong1: Int = getColumnIndexOrThrow(_stmt, "rl_1")
                val _columnIndexOfSpareLong2: Int = getColumnIndexOrThrow(_stmt, "rl_2")
                val _columnIndexOfSpareLong3: Int = getColumnIndexOrThrow(_stmt, "rl_3")
                val _columnIndexOfSpareLong4: Int = getColumnIndexOrThrow(_stmt, "rl_4")
                val _columnIndexOfSpareLong5: Int = getColumnIndexOrThrow(_stmt, "rl_5")
                val _result: MutableList<SyncState> = mutableListOf<SyncState>()
                while (_stmt.step()) {
                    // Same row mapping as fetchByAccount, done through named temporaries: nonzero
                    // integers become true and page_count is narrowed to Int.
                    val _item_1: SyncState
                    val _tmpGoogleId: String
                    _tmpGoogleId = _stmt.getText(_columnIndexOfGoogleId)
                    val _tmpItemType: String
                    _tmpItemType = _stmt.getText(_columnIndexOfItemType)
                    val _tmpItemUuid: String
                    _tmpItemUuid = _stmt.getText(_columnIndexOfItemUuid)
                    val _tmpStatus: String
                    _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                    val _tmpDirty: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfDirty).toInt()
                    _tmpDirty = _tmp != 0
                    val _tmpLocalEditTime: Long
                    _tmpLocalEditTime = _stmt.getLong(_columnIndexOfLocalEditTime)
                    val _tmpRemoteEditTime: Long
                    _tmpRemoteEditTime = _stmt.getLong(_columnIndexOfRemoteEditTime)
                    val _tmpMessage: String
                    _tmpMessage = _stmt.getText(_columnIndexOfMessage)
                    val _tmpDisplayName: String
                    _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
                    val _tmpPageCount: Int
                    _tmpPageCount = _stmt.getLong(_columnIndexOfPageCount).toInt()
                    val _tmpLocallyDeleted: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfLocallyDeleted).toInt()
                    _tmpLocallyDeleted = _tmp_1 != 0
                    val _tmpCoverThumbnailLink: String
                    _tmpCoverThumbnailLink = _stmt.getText(_columnIndexOfCoverThumbnailLink)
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
                    _item_1 = SyncState(_tmpGoogleId,_tmpItemType,_tmpItemUuid,_tmpStatus,_tmpDirty,_tmpLocalEditTime,_tmpRemoteEditTime,_tmpMessage,_tmpDisplayName,_tmpPageCount,_tmpLocallyDeleted,_tmpCoverThumbnailLink,_tmpUpdatedAt,_tmpSpareText1,_tmpSpareText2,_tmpSpareText3,_tmpSpareText4,_tmpSpareText5,_tmpSpareLong1,_tmpSpareLong2,_tmpSpareLong3,_tmpSpareLong4,_tmpSpareLong5,)
                    _result.add(_item_1)
                }
                // The labelled return leaves only the query lambda and hands this list to the Flow
                // as its next emission.
                return@createFlow _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes the account's rows whose status is in statuses, plus rows in "failed" with
     * remote_edit_time > 0, across every item type and uuid. Example: statuses ["a"] binds
     * googleId at 1, "a" at 2 and "failed" at 3.
     */
    public override suspend fun deleteStale(
        googleId: String,
        statuses: List<String>,
    ) {
        val _sql: String = buildString {
            append("DELETE FROM sync_state WHERE google_id = ")
            append("?")
            append(" AND (status IN (")
            val _inputSize_1: Int = statuses.size
            appendPlaceholders(this, _inputSize_1)
            append(") OR (status = ")
            append("?")
            append(" AND remote_edit_time > 0))")
        }
        performSuspending(
            db = __db,
            isReadOnly = false,
            inTransaction = true,
        ) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, googleId)
                _argIndex = 2
                statuses.forEach { _item: String ->
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                // Equals the index the loop ended on; "failed" fills the placeholder that follows
                // the IN list.
                _argIndex = 2 + statuses.size
                _stmt.bindText(_argIndex, "failed")
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * The inherited markDirty runs inside one transaction, so the whole list is
     * applied or none of it is.
     */
    public override suspend fun markDirty(states: List<SyncState>) {
        performInTransactionSuspending(__db) {
            super.markDirty(states)
        }
    }

    /**
     * Sets dirty = 1 and stamps updatedAt on the account's rows of itemType whose uuid is listed;
     * since this is a plain UPDATE, uuids without a row are not inserted.
     */
    public override suspend fun upsertGroup(
        googleId: String,
        itemType: String,
        itemIds: List<String>,
        updatedAt: Long,
    ) {
        val _sql: String = buildString {
            append("UPDATE sync_state SET dirty = 1, updated_at = ")
            append("?")
            append(" WHERE google_id = ")
            append("?")
            append(" AND item_type = ")
            append("?")
            append(" AND item_uuid IN (")
            val _inputSize_2: Int = itemIds.size
            appendPlaceholders(this, _inputSize_2)
            append(")")
        }
        performSuspending(
            db = __db,
            isReadOnly = false,
            inTransaction = true,
        ) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // updated_at comes first in the SQL text, so the timestamp binds at 1, googleId at
                // 2, itemType at 3 and the ids from 4. Example: two ids bind at 4 and 5.
                _stmt.bindLong(_argIndex, updatedAt)
                _argIndex = 2
                _stmt.bindText(_argIndex, googleId)
                _argIndex = 3
                _stmt.bindText(_argIndex, itemType)
                _argIndex = 4
                itemIds.forEach { _item: String ->
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }
}
