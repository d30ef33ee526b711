/*
 * Implements SyncAccountDao on a Room database by running statements it binds by hand against the
 * sync_account table. Single-row reads (getAccount, and observeAccount as a re-querying Flow)
 * resolve columns by name and map each row into a SyncAccount. Writes go through one INSERT OR
 * REPLACE adapter or a DELETE. The read-modify-write helpers defined as interface defaults are
 * overridden only to wrap those defaults in a transaction, so each getAccount call and the
 * insertAccount after it commit as one unit. The adapter's column list, its bind indexes and the
 * two row mappings must stay in step with the table.
 */
package app.sync2

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.sync4.SyncAccount
import kotlinx.coroutines.flow.Flow

/**
 * Takes the database at construction and keeps it as the single handle for every statement,
 * transaction and Flow below.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class SyncAccountDaoImpl(
  __db: RoomDatabase,
) : SyncAccountDao {
  /**
   * Database handle shared by every method; nothing in this class opens or closes it.
   */
  private val __db: RoomDatabase

  /**
   * One adapter, built once in init, serves every insertAccount call; it holds the INSERT OR
   * REPLACE text and the bind order.
   */
  private val __insertAdapterOfSyncAccount: EntityInsertAdapter<SyncAccount>
  /**
   * Runs at construction, so both fields are set before any DAO method can be called.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfSyncAccount = AccountInsertAdapter()
  }

  /**
   * Runs as a write (read-only false) inside a transaction (true). Because the adapter uses INSERT
   * OR REPLACE, a row that clashes on a unique key is deleted and rewritten whole, so every column
   * comes from the passed entity. That is why the interface helpers read the current row and copy
   * it before calling here.
   */
  override suspend fun insertAccount(account: SyncAccount): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfSyncAccount.insert(_connection, account)
  }

  /**
   * Read-only and outside a transaction. Returns the matching row mapped to SyncAccount, or null
   * when no row has this google_id; LIMIT 1 caps the result at one row.
   */
  override suspend fun getAccount(googleId: String): SyncAccount? {
    val _sql: String = "SELECT * FROM sync_account WHERE google_id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The single placeholder is at index 1 because SQLite parameters are 1-based.
        _stmt.bindText(_argIndex, googleId)
        // Indexes are looked up by column name on the prepared statement, before stepping, so the
        // mapping does not depend on the column order SELECT * returns; a missing column throws
        // here instead of yielding a wrong value.
        val _columnIndexOfGoogleId: Int = getColumnIndexOrThrow(_stmt, "google_id")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfChangePageToken: Int = getColumnIndexOrThrow(_stmt, "change_page_token")
        val _columnIndexOfRemoteGenerationId: Int = getColumnIndexOrThrow(_stmt,
            "remote_generation_id")
        val _columnIndexOfPendingAutoBackupResume: Int = getColumnIndexOrThrow(_stmt,
            "pending_auto_backup_resume")
        val _columnIndexOfPendingAutoRestoreResume: Int = getColumnIndexOrThrow(_stmt,
            "pending_auto_restore_resume")
        val _columnIndexOfPendingManualBackupResume: Int = getColumnIndexOrThrow(_stmt,
            "pending_manual_backup_resume")
        val _columnIndexOfPendingManualRestoreResume: Int = getColumnIndexOrThrow(_stmt,
            "pending_manual_restore_resume")
        val _columnIndexOfPendingManualBulkRestoreResume: Int = getColumnIndexOrThrow(_stmt,
            "pending_manual_bulk_restore_resume")
        val _columnIndexOfLastBackupAt: Int = getColumnIndexOrThrow(_stmt, "last_backup_at")
        val _columnIndexOfLastRestoreAt: Int = getColumnIndexOrThrow(_stmt, "last_restore_at")
        val _columnIndexOfLastSeenAt: Int = getColumnIndexOrThrow(_stmt, "last_seen_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfReservedString1: Int = getColumnIndexOrThrow(_stmt, "rs_1")
        val _columnIndexOfReservedString2: Int = getColumnIndexOrThrow(_stmt, "rs_2")
        val _columnIndexOfReservedString3: Int = getColumnIndexOrThrow(_stmt, "rs_3")
        val _columnIndexOfReservedString4: Int = getColumnIndexOrThrow(_stmt, "rs_4")
        val _columnIndexOfReservedString5: Int = getColumnIndexOrThrow(_stmt, "rs_5")
        val _columnIndexOfReservedLong1: Int = getColumnIndexOrThrow(_stmt, "rl_1")
        val _columnIndexOfReservedLong2: Int = getColumnIndexOrThrow(_stmt, "rl_2")
        val _columnIndexOfReservedLong3: Int = getColumnIndexOrThrow(_stmt, "rl_3")
        val _columnIndexOfReservedLong4: Int = getColumnIndexOrThrow(_stmt, "rl_4")
        val _columnIndexOfReservedLong5: Int = getColumnIndexOrThrow(_stmt, "rl_5")
        val _result: SyncAccount?
        if (_stmt.step()) {
          val _tmpGoogleId: String
          _tmpGoogleId = _stmt.getText(_columnIndexOfGoogleId)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpChangePageToken: String
          _tmpChangePageToken = _stmt.getText(_columnIndexOfChangePageToken)
          val _tmpRemoteGenerationId: String
          _tmpRemoteGenerationId = _stmt.getText(_columnIndexOfRemoteGenerationId)
          val _tmpPendingAutoBackupResume: Boolean
          val _tmp: Int
          // Booleans are stored as integers: any nonzero value reads as true and 0 as false,
          // matching the 1 or 0 the insert adapter writes.
          _tmp = _stmt.getLong(_columnIndexOfPendingAutoBackupResume).toInt()
          _tmpPendingAutoBackupResume = _tmp != 0
          val _tmpPendingAutoRestoreResume: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfPendingAutoRestoreResume).toInt()
          _tmpPendingAutoRestoreResume = _tmp_1 != 0
          val _tmpPendingManualBackupResume: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfPendingManualBackupResume).toInt()
          _tmpPendingManualBackupResume = _tmp_2 != 0
          val _tmpPendingManualRestoreResume: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfPendingManualRestoreResume).toInt()
          _tmpPendingManualRestoreResume = _tmp_3 != 0
          val _tmpPendingManualBulkRestoreResume: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfPendingManualBulkRestoreResume).toInt()
          _tmpPendingManualBulkRestoreResume = _tmp_4 != 0
          val _tmpLastBackupAt: Long
          _tmpLastBackupAt = _stmt.getLong(_columnIndexOfLastBackupAt)
          val _tmpLastRestoreAt: Long
          _tmpLastRestoreAt = _stmt.getLong(_columnIndexOfLastRestoreAt)
          val _tmpLastSeenAt: Long
          _tmpLastSeenAt = _stmt.getLong(_columnIndexOfLastSeenAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpReservedString1: String
          _tmpReservedString1 = _stmt.getText(_columnIndexOfReservedString1)
          val _tmpReservedString2: String
          _tmpReservedString2 = _stmt.getText(_columnIndexOfReservedString2)
          val _tmpReservedString3: String
          _tmpReservedString3 = _stmt.getText(_columnIndexOfReservedString3)
          val _tmpReservedString4: String
          _tmpReservedString4 = _stmt.getText(_columnIndexOfReservedString4)
          val _tmpReservedString5: String
          _tmpReservedString5 = _stmt.getText(_columnIndexOfReservedString5)
          val _tmpReservedLong1: Long
          _tmpReservedLong1 = _stmt.getLong(_columnIndexOfReservedLong1)
          val _tmpReservedLong2: Long
          _tmpReservedLong2 = _stmt.getLong(_columnIndexOfReservedLong2)
          val _tmpReservedLong3: Long
          _tmpReservedLong3 = _stmt.getLong(_columnIndexOfReservedLong3)
          val _tmpReservedLong4: Long
          _tmpReservedLong4 = _stmt.getLong(_columnIndexOfReservedLong4)
          val _tmpReservedLong5: Long
          _tmpReservedLong5 = _stmt.getLong(_columnIndexOfReservedLong5)
          // Arguments are positional and follow the SyncAccount constructor order, which is also
          // the column order AccountInsertAdapter binds.
          _result =
              SyncAccount(_tmpGoogleId,_tmpEmail,_tmpChangePageToken,_tmpRemoteGenerationId,_tmpPendingAutoBackupResume,_tmpPendingAutoRestoreResume,_tmpPendingManualBackupResume,_tmpPendingManualRestoreResume,_tmpPendingManualBulkRestoreResume,_tmpLastBackupAt,_tmpLastRestoreAt,_tmpLastSeenAt,_tmpUpdatedAt,_tmpReservedString1,_tmpReservedString2,_tmpReservedString3,_tmpReservedString4,_tmpReservedString5,_tmpReservedLong1,_tmpReservedLong2,_tmpReservedLong3,_tmpReservedLong4,_tmpReservedLong5)
        } else {
          _result = null
        }
        // Returns from the lambda, not from getAccount; performSuspending hands this value back as
        // the method result.
        return@performSuspending _result
      } finally {
        // Closing in finally frees the statement even when a column lookup or a read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Writes inside a transaction; when no row has this google_id, the DELETE changes nothing and
   * raises no error.
   */
  override suspend fun deleteAccount(googleId: String) {
    val _sql: String = "DELETE FROM sync_account WHERE google_id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, googleId)
        // A DELETE produces no rows, so one step() executes it completely.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns a Flow that runs the same single-row query as getAccount, not wrapped in a
   * transaction. Because sync_account is the watched table, Room runs the query again after writes
   * to that table, including writes to other accounts' rows. The result is null while the account
   * is absent.
   */
  override fun observeAccount(googleId: String): Flow<SyncAccount?> {
    val _sql: String = "SELECT * FROM sync_account WHERE google_id = ? LIMIT 1"
    return createFlow(__db, false, arrayOf("sync_account")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, googleId)
        // Same name-based mapping as in getAccount; a column added to the table must be mapped in
        // both places and in AccountInsertAdapter.
        val _columnIndexOfGoogleId: Int = getColumnIndexOrThrow(_stmt, "google_id")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfChangePageToken: Int = getColumnIndexOrThrow(_stmt, "change_page_token")
        val _columnIndexOfRemoteGenerationId: Int = getColumnIndexOrThrow(_stmt,
            "remote_generation_id")
        val _columnIndexOfPendingAutoBackupResume: Int = getColumnIndexOrThrow(_stmt,
            "pending_auto_backup_resume")
        val _columnIndexOfPendingAutoRestoreResume: Int = getColumnIndexOrThrow(_stmt,
            "pending_auto_restore_resume")
        val _columnIndexOfPendingManualBackupResume: Int = getColumnIndexOrThrow(_stmt,
            "pending_manual_backup_resume")
        val _columnIndexOfPendingManualRestoreResume: Int = getColumnIndexOrThrow(_stmt,
            "pending_manual_restore_resume")
        val _columnIndexOfPendingManualBulkRestoreResume: Int = getColumnIndexOrThrow(_stmt,
            "pending_manual_bulk_restore_resume")
        val _columnIndexOfLastBackupAt: Int = getColumnIndexOrThrow(_stmt, "last_backup_at")
        val _columnIndexOfLastRestoreAt: Int = getColumnIndexOrThrow(_stmt, "last_restore_at")
        val _columnIndexOfLastSeenAt: Int = getColumnIndexOrThrow(_stmt, "last_seen_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfReservedString1: Int = getColumnIndexOrThrow(_stmt, "rs_1")
        val _columnIndexOfReservedString2: Int = getColumnIndexOrThrow(_stmt, "rs_2")
        val _columnIndexOfReservedString3: Int = getColumnIndexOrThrow(_stmt, "rs_3")
        val _columnIndexOfReservedString4: Int = getColumnIndexOrThrow(_stmt, "rs_4")
        val _columnIndexOfReservedString5: Int = getColumnIndexOrThrow(_stmt, "rs_5")
        val _columnIndexOfReservedLong1: Int = getColumnIndexOrThrow(_stmt, "rl_1")
        val _columnIndexOfReservedLong2: Int = getColumnIndexOrThrow(_stmt, "rl_2")
        val _columnIndexOfReservedLong3: Int = getColumnIndexOrThrow(_stmt, "rl_3")
        val _columnIndexOfReservedLong4: Int = getColumnIndexOrThrow(_stmt, "rl_4")
        val _columnIndexOfReservedLong5: Int = getColumnIndexOrThrow(_stmt, "rl_5")
        val _result: SyncAccount?
        if (_stmt.step()) {
          val _tmpGoogleId: String
          _tmpGoogleId = _stmt.getText(_columnIndexOfGoogleId)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpChangePageToken: String
          _tmpChangePageToken = _stmt.getText(_columnIndexOfChangePageToken)
          val _tmpRemoteGenerationId: String
          _tmpRemoteGenerationId = _stmt.getText(_columnIndexOfRemoteGenerationId)
          val _tmpPendingAutoBackupResume: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfPendingAutoBackupResume).toInt()
          _tmpPendingAutoBackupResume = _tmp != 0
          val _tmpPendingAutoRestoreResume: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfPendingAutoRestoreResume).toInt()
          _tmpPendingAutoRestoreResume = _tmp_1 != 0
          val _tmpPendingManualBackupResume: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfPendingManualBackupResume).toInt()
          _tmpPendingManualBackupResume = _tmp_2 != 0
          val _tmpPendingManualRestoreResume: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfPendingManualRestoreResume).toInt()
          _tmpPendingManualRestoreResume = _tmp_3 != 0
          val _tmpPendingManualBulkRestoreResume: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfPendingManualBulkRestoreResume).toInt()
          _tmpPendingManualBulkRestoreResume = _tmp_4 != 0
          val _tmpLastBackupAt: Long
          _tmpLastBackupAt = _stmt.getLong(_columnIndexOfLastBackupAt)
          val _tmpLastRestoreAt: Long
          _tmpLastRestoreAt = _stmt.getLong(_columnIndexOfLastRestoreAt)
          val _tmpLastSeenAt: Long
          _tmpLastSeenAt = _stmt.getLong(_columnIndexOfLastSeenAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpReservedString1: String
          _tmpReservedString1 = _stmt.getText(_columnIndexOfReservedString1)
          val _tmpReservedString2: String
          _tmpReservedString2 = _stmt.getText(_columnIndexOfReservedString2)
          val _tmpReservedString3: String
          _tmpReservedString3 = _stmt.getText(_columnIndexOfReservedString3)
          val _tmpReservedString4: String
          _tmpReservedString4 = _stmt.getText(_columnIndexOfReservedString4)
          val _tmpReservedString5: String
          _tmpReservedString5 = _stmt.getText(_columnIndexOfReservedString5)
          val _tmpReservedLong1: Long
          _tmpReservedLong1 = _stmt.getLong(_columnIndexOfReservedLong1)
          val _tmpReservedLong2: Long
          _tmpReservedLong2 = _stmt.getLong(_columnIndexOfReservedLong2)
          val _tmpReservedLong3: Long
          _tmpReservedLong3 = _stmt.getLong(_columnIndexOfReservedLong3)
          val _tmpReservedLong4: Long
          _tmpReservedLong4 = _stmt.getLong(_columnIndexOfReservedLong4)
          val _tmpReservedLong5: Long
          _tmpReservedLong5 = _stmt.getLong(_columnIndexOfReservedLong5)
          _result =
              SyncAccount(_tmpGoogleId,_tmpEmail,_tmpChangePageToken,_tmpRemoteGenerationId,_tmpPendingAutoBackupResume,_tmpPendingAutoRestoreResume,_tmpPendingManualBackupResume,_tmpPendingManualRestoreResume,_tmpPendingManualBulkRestoreResume,_tmpLastBackupAt,_tmpLastRestoreAt,_tmpLastSeenAt,_tmpUpdatedAt,_tmpReservedString1,_tmpReservedString2,_tmpReservedString3,_tmpReservedString4,_tmpReservedString5,_tmpReservedLong1,_tmpReservedLong2,_tmpReservedLong3,_tmpReservedLong4,_tmpReservedLong5)
        } else {
          _result = null
        }
        // Value handed back to createFlow for this run of the query.
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  // 以下方法在事务中执行接口的默认实现。
  override suspend fun upsertAccountDetails(
    googleId: String,
    email: String,
    lastSeenAt: Long,
    updatedAt: Long,
  ) {
    // The default body reads the row and then writes it back; running it inside one transaction
    // makes the read and the write commit as one unit, and an exception thrown inside rolls the
    // write back.
    performInTransactionSuspending(__db) {
      // super@SyncAccountDaoImpl selects the SyncAccountDao default body; calling the method
      // without it would re-enter this override.
      super@SyncAccountDaoImpl.upsertAccountDetails(googleId, email, lastSeenAt, updatedAt)
    }
  }

  override suspend fun updateLastBackupAt(
    googleId: String,
    lastBackupAt: Long,
    updatedAt: Long,
  ) {
    // Wrapped the same way, so the fallback row the default builds for a missing account is
    // written in the same transaction as the read that found nothing.
    performInTransactionSuspending(__db) {
      super@SyncAccountDaoImpl.updateLastBackupAt(googleId, lastBackupAt, updatedAt)
    }
  }

  override suspend fun updateLastRestoreAt(
    googleId: String,
    lastRestoreAt: Long,
    updatedAt: Long,
  ) {
    performInTransactionSuspending(__db) {
      super@SyncAccountDaoImpl.updateLastRestoreAt(googleId, lastRestoreAt, updatedAt)
    }
  }

  override suspend fun addPendingNetworkResume(
    googleId: String,
    autoBackup: Boolean,
    autoRestore: Boolean,
    manualBackup: Boolean,
    manualRestore: Boolean,
    manualBulkRestore: Boolean,
    updatedAt: Long,
  ) {
    performInTransactionSuspending(__db) {
      // Wrapped like the others; when no flag is set, the default returns before reading anything
      // and the transaction does no work.
      super@SyncAccountDaoImpl.addPendingNetworkResume(googleId, autoBackup, autoRestore,
          manualBackup, manualRestore, manualBulkRestore, updatedAt)
    }
  }

  override suspend fun clearPendingNetworkResume(
    googleId: String,
    autoBackup: Boolean,
    autoRestore: Boolean,
    manualBackup: Boolean,
    manualRestore: Boolean,
    manualBulkRestore: Boolean,
    updatedAt: Long,
  ) {
    performInTransactionSuspending(__db) {
      // Wrapped like the others; when the account is missing, the default returns without writing,
      // so the transaction holds only the read.
      super@SyncAccountDaoImpl.clearPendingNetworkResume(googleId, autoBackup, autoRestore,
          manualBackup, manualRestore, manualBulkRestore, updatedAt)
    }
  }

  /**
   * Maps a SyncAccount to the 23 positional parameters of an INSERT OR REPLACE on sync_account;
   * insertAccount is its only caller in this class.
   */
  private class AccountInsertAdapter : EntityInsertAdapter<SyncAccount>() {
    /**
     * The column list and the VALUES placeholders must keep the same length and order as the bind
     * indexes below: 23 columns and 23 question marks.
     */
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `sync_account` (`google_id`,`email`,`change_page_token`,`remote_generation_id`,`pending_auto_backup_resume`,`pending_auto_restore_resume`,`pending_manual_backup_resume`,`pending_manual_restore_resume`,`pending_manual_bulk_restore_resume`,`last_backup_at`,`last_restore_at`,`last_seen_at`,`updated_at`,`rs_1`,`rs_2`,`rs_3`,`rs_4`,`rs_5`,`rl_1`,`rl_2`,`rl_3`,`rl_4`,`rl_5`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    /**
     * Binds by fixed index: googleId goes to 1, the five pending flags to 5–9, the timestamps to
     * 10–13, rs1–rs5 to 14–18 and rl1–rl5 to 19–23.
     */
    protected override fun bind(statement: SQLiteStatement, entity: SyncAccount) {
      statement.bindText(1, entity.googleId)
      statement.bindText(2, entity.email)
      statement.bindText(3, entity.changePageToken)
      statement.bindText(4, entity.remoteGenerationId)
      // Flags are written as 1 or 0; true for pendingAutoBackupResume binds 1 at index 5, which
      // both readers map back to true because it is nonzero.
      val _tmp: Int = if (entity.pendingAutoBackupResume) 1 else 0
      statement.bindLong(5, _tmp.toLong())
      val _tmp_1: Int = if (entity.pendingAutoRestoreResume) 1 else 0
      statement.bindLong(6, _tmp_1.toLong())
      val _tmp_2: Int = if (entity.pendingManualBackupResume) 1 else 0
      statement.bindLong(7, _tmp_2.toLong())
      val _tmp_3: Int = if (entity.pendingManualRestoreResume) 1 else 0
      statement.bindLong(8, _tmp_3.toLong())
      val _tmp_4: Int = if (entity.pendingManualBulkRestoreResume) 1 else 0
      statement.bindLong(9, _tmp_4.toLong())
      statement.bindLong(10, entity.lastBackupAt)
      statement.bindLong(11, entity.lastRestoreAt)
      statement.bindLong(12, entity.lastSeenAt)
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
