/*
 * Implements the sync_operation queue queries for one Room database. Each operation is a row that
 * queries select by account, operation type and item id, and it carries a text state, an enqueue
 * time and a last-update time. Writes run through performSuspending as writable transactions,
 * while reads use read-only connections without a transaction. claimRestoreDocuments wraps the
 * interface's default body in one transaction. Queries that take id or type lists build their IN
 * clause on each call, binding the fixed arguments first and the list items after them, and both
 * SELECTs share readOperations for row mapping.
 */
package app.sync2

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.sync4.SyncOperation

internal class SyncOperationDaoImpl(
    private val __db: RoomDatabase,
) : SyncOperationDao {
  /**
   * Binds the sixteen columns in the order listed in createQuery. Because the statement is INSERT
   * OR REPLACE, enqueue overwrites a row that collides on the table's key instead of failing.
   */
  private val __insertAdapterOfSyncOperation: EntityInsertAdapter<SyncOperation> =
      object : EntityInsertAdapter<SyncOperation>() {
        protected override fun createQuery(): String =
            "INSERT OR REPLACE INTO `sync_operation` (`google_id`,`operation_type`,`item_uuid`,`state`,`enqueued_at`,`updated_at`,`rs_1`,`rs_2`,`rs_3`,`rs_4`,`rs_5`,`rl_1`,`rl_2`,`rl_3`,`rl_4`,`rl_5`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        protected override fun bind(statement: SQLiteStatement, entity: SyncOperation) {
          statement.bindText(1, entity.googleId)
          statement.bindText(2, entity.operationType)
          statement.bindText(3, entity.itemUuid)
          statement.bindText(4, entity.state)
          statement.bindLong(5, entity.enqueuedAt)
          statement.bindLong(6, entity.updatedAt)
          statement.bindText(7, entity.rs1)
          statement.bindText(8, entity.rs2)
          statement.bindText(9, entity.rs3)
          statement.bindText(10, entity.rs4)
          statement.bindText(11, entity.rs5)
          statement.bindLong(12, entity.rl1)
          statement.bindLong(13, entity.rl2)
          statement.bindLong(14, entity.rl3)
          statement.bindLong(15, entity.rl4)
          statement.bindLong(16, entity.rl5)
        }
      }

  public override suspend fun clearForAccount(googleId: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM sync_operation WHERE google_id = ?")
    try {
      _stmt.bindText(1, googleId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Returns the count that getTotalChangedRows reports on the same connection right after the
   * delete steps, inside the same transaction.
   */
  public override suspend fun deleteByUuids(
    googleId: String,
    opType: String,
    docUuids: List<String>,
  ): Int {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM sync_operation WHERE google_id = ? AND operation_type = ? AND item_uuid IN (")
    appendPlaceholders(_stringBuilder, docUuids.size)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, googleId)
        _stmt.bindText(2, opType)
        // googleId and opType take indices 1 and 2, so item ids start at 3: two ids bind at 3 and
        // 4 against IN (?,?).
        var _argIndex: Int = 3
        for (_item in docUuids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Inserts the whole list in one transaction. An operation matching an existing row's key
   * replaces that row, so the row takes whatever state the new object carries.
   */
  public override suspend fun enqueue(operations: List<SyncOperation>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSyncOperation.insert(_connection, operations)
  }

  /**
   * Only reads, and changes no row. It returns the account's pending operations whose type is in
   * opTypes, oldest enqueued_at first, with item_uuid breaking ties. The arguments true, false ask
   * for a read-only connection without a transaction.
   */
  public override suspend fun resetOperations(googleId: String, opTypes: List<String>):
      List<SyncOperation> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM sync_operation WHERE google_id = ? AND state = ? AND operation_type IN (")
    appendPlaceholders(_stringBuilder, opTypes.size)
    _stringBuilder.append(") ORDER BY enqueued_at ASC, item_uuid ASC")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, googleId)
        // The state is fixed to the literal pending instead of being passed in, so the opTypes
        // placeholders begin at index 3.
        _stmt.bindText(2, "pending")
        var _argIndex: Int = 3
        for (_item in opTypes) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        readOperations(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets one state and timestamp on every listed item of one account and type, whatever its
   * current state; ids with no row are ignored.
   */
  public override suspend fun updateState(
    googleId: String,
    opType: String,
    docUuids: List<String>,
    state: String,
    updatedAt: Long,
  ): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("UPDATE sync_operation SET state = ?, updated_at = ? WHERE google_id = ? AND operation_type = ? AND item_uuid IN (")
    appendPlaceholders(_stringBuilder, docUuids.size)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, state)
        _stmt.bindLong(2, updatedAt)
        _stmt.bindText(3, googleId)
        _stmt.bindText(4, opType)
        // SET uses indices 1 and 2 and the fixed WHERE values use 3 and 4, so for ids a and b the
        // list binds at 5 and 6.
        var _argIndex: Int = 5
        for (_item in docUuids) {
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
   * Deletes only rows that match all four values, so a row for the same item with a different
   * enqueued_at survives. Returns the changed-row count, which is 0 when nothing matched.
   */
  public override suspend fun deleteOperation(
    googleId: String,
    opType: String,
    docUuid: String,
    enqueuedAt: Long,
  ): Int = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM sync_operation WHERE google_id = ? AND operation_type = ? AND item_uuid = ? AND enqueued_at = ?")
    try {
      _stmt.bindText(1, googleId)
      _stmt.bindText(2, opType)
      _stmt.bindText(3, docUuid)
      _stmt.bindLong(4, enqueuedAt)
      _stmt.step()
      getTotalChangedRows(_connection)
    } finally {
      _stmt.close()
    }
  }

  /**
   * Returns up to limit operations of one account, type and state, in the same oldest-first order
   * as resetOperations.
   */
  public override suspend fun fetchBatch(
    googleId: String,
    opType: String,
    state: String,
    limit: Int,
  ): List<SyncOperation> = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM sync_operation WHERE google_id = ? AND operation_type = ? AND state = ? ORDER BY enqueued_at ASC, item_uuid ASC LIMIT ?")
    try {
      _stmt.bindText(1, googleId)
      _stmt.bindText(2, opType)
      _stmt.bindText(3, state)
      // SQLite reads a negative LIMIT as no upper bound, so a limit of -1 returns every match and
      // 0 returns none.
      _stmt.bindLong(4, limit.toLong())
      readOperations(_stmt)
    } finally {
      _stmt.close()
    }
  }

  // Runs the interface's default claim logic inside a single transaction.
  public override suspend fun claimRestoreDocuments(
    googleId: String,
    limit: Int,
    claimedAt: Long,
  ): List<SyncOperation> = performInTransactionSuspending(__db) {
    // super@SyncOperationDaoImpl selects the default body declared in SyncOperationDao. The DAO
    // calls it makes run inside the surrounding transaction, so they commit or roll back together.
    super@SyncOperationDaoImpl.claimRestoreDocuments(googleId, limit, claimedAt)
  }

  /**
   * Moves claimed restore_document rows among the listed ids back to pending and stamps updated_at
   * with prunedAt; rows of other types or states are left alone. Example: for ids a, b and c where
   * only b is claimed, one row changes and the method returns 1.
   */
  public override suspend fun pruneOperations(
    googleId: String,
    docUuids: List<String>,
    prunedAt: Long,
  ): Int {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("UPDATE sync_operation SET state = ?, updated_at = ? WHERE google_id = ? AND operation_type = ? AND state = ? AND item_uuid IN (")
    appendPlaceholders(_stringBuilder, docUuids.size)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, "pending")
        _stmt.bindLong(2, prunedAt)
        _stmt.bindText(3, googleId)
        _stmt.bindText(4, "restore_document")
        _stmt.bindText(5, "claimed")
        // Five fixed values occupy indices 1 to 5, so the id list starts at 6.
        var _argIndex: Int = 6
        for (_item in docUuids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the account's rows of any type and state whose updated_at is strictly below prunedAt.
   * With prunedAt 1000, a row at 999 is deleted and a row at 1000 stays.
   */
  public override suspend fun removeOlderThan(googleId: String, prunedAt: Long): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM sync_operation WHERE google_id = ? AND updated_at < ?")
    try {
      _stmt.bindText(1, googleId)
      _stmt.bindLong(2, prunedAt)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Maps every row of an already bound statement to a SyncOperation. Columns are resolved by name
   * because SELECT * fixes no order, and a missing column throws before any row is read. The
   * caller still owns the statement and closes it.
   */
  private fun readOperations(_stmt: SQLiteStatement): List<SyncOperation> {
    val _columnIndexOfGoogleId: Int = getColumnIndexOrThrow(_stmt, "google_id")
    val _columnIndexOfOperationType: Int = getColumnIndexOrThrow(_stmt, "operation_type")
    val _columnIndexOfItemUuid: Int = getColumnIndexOrThrow(_stmt, "item_uuid")
    val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
    val _columnIndexOfEnqueuedAt: Int = getColumnIndexOrThrow(_stmt, "enqueued_at")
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
    val _result: MutableList<SyncOperation> = mutableListOf()
    // Each step advances one row, and step returning false ends the loop, so the result is an
    // empty list when nothing matched.
    while (_stmt.step()) {
      _result.add(
        SyncOperation(
          _stmt.getText(_columnIndexOfGoogleId),
          _stmt.getText(_columnIndexOfOperationType),
          _stmt.getText(_columnIndexOfItemUuid),
          _stmt.getText(_columnIndexOfState),
          _stmt.getLong(_columnIndexOfEnqueuedAt),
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
        )
      )
    }
    return _result
  }
}
