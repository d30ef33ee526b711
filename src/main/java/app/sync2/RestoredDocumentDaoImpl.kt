/*
 * Implements the restored-document queries by preparing SQLite statements directly against a Room
 * database. Reads run as a Flow that queries again when the sync_restored_document table changes,
 * and each row is mapped to a SyncRestoredDocument by column name. Writes go through
 * performSuspending as writable transactions. The bulk insert reuses one adapter that binds an
 * entity's thirteen fields to an INSERT OR REPLACE statement. Every prepared statement is closed
 * in a finally block, so a failing bind or step does not leave it open.
 */
package app.sync2

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.sync4.SyncRestoredDocument
import kotlinx.coroutines.flow.Flow

internal class RestoredDocumentDaoImpl(
    private val __db: RoomDatabase,
) : RestoredDocumentDao {
  /**
   * Built once per DAO instance and shared by every insertDocuments call.
   */
  private val __insertAdapterOfSyncRestoredDocument: EntityInsertAdapter<SyncRestoredDocument> =
      object : EntityInsertAdapter<SyncRestoredDocument>() {
        protected override fun createQuery(): String =
            "INSERT OR REPLACE INTO `sync_restored_document` (`google_id`,`doc_uuid`,`restored_at`,`rs_1`,`rs_2`,`rs_3`,`rs_4`,`rs_5`,`rl_1`,`rl_2`,`rl_3`,`rl_4`,`rl_5`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

        // Bind indices 1 to 13 follow the column order in createQuery, so adding or reordering a
        // column means changing both together; otherwise values land in the wrong columns.
        protected override fun bind(statement: SQLiteStatement, entity: SyncRestoredDocument) {
          statement.bindText(1, entity.googleId)
          statement.bindText(2, entity.docUuid)
          statement.bindLong(3, entity.restoredAt)
          statement.bindText(4, entity.rs1)
          statement.bindText(5, entity.rs2)
          statement.bindText(6, entity.rs3)
          statement.bindText(7, entity.rs4)
          statement.bindText(8, entity.rs5)
          statement.bindLong(9, entity.rl1)
          statement.bindLong(10, entity.rl2)
          statement.bindLong(11, entity.rl3)
          statement.bindLong(12, entity.rl4)
          statement.bindLong(13, entity.rl5)
        }
      }

  /**
   * The false argument runs each query outside a transaction. The table name array is what the
   * Flow watches, so each committed write to sync_restored_document triggers a fresh list, which
   * is empty when the account has no rows.
   */
  public override fun observeDocuments(googleId: String): Flow<List<SyncRestoredDocument>>
      = createFlow(__db, false, arrayOf("sync_restored_document")) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM sync_restored_document WHERE google_id = ?")
    try {
      _stmt.bindText(1, googleId)
      // Indices are looked up by name because SELECT * leaves column order to the table
      // definition; a missing column throws here instead of reading a wrong value.
      val _columnIndexOfGoogleId: Int = getColumnIndexOrThrow(_stmt, "google_id")
      val _columnIndexOfDocUuid: Int = getColumnIndexOrThrow(_stmt, "doc_uuid")
      val _columnIndexOfRestoredAt: Int = getColumnIndexOrThrow(_stmt, "restored_at")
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
      val _result: MutableList<SyncRestoredDocument> = mutableListOf()
      while (_stmt.step()) {
        _result.add(
          SyncRestoredDocument(
            _stmt.getText(_columnIndexOfGoogleId),
            _stmt.getText(_columnIndexOfDocUuid),
            _stmt.getLong(_columnIndexOfRestoredAt),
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
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Builds the IN list at call time with one placeholder per id. For three ids the SQL ends in IN
   * (?,?,?), googleId takes index 1 and the ids take 2 to 4. An empty list gives IN (), which
   * SQLite accepts and which matches no row, so nothing is deleted.
   */
  public override suspend fun deleteDocuments(googleId: String, docUuids: List<String>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM sync_restored_document WHERE google_id = ? AND doc_uuid IN (")
    appendPlaceholders(_stringBuilder, docUuids.size)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // The arguments false, true ask for a writable connection and a transaction around the delete.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, googleId)
        var _argIndex: Int = 2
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
   * Runs all inserts in one writable transaction, so a failure partway rolls back the whole list.
   * A row whose key already exists is replaced rather than duplicated.
   */
  public override suspend fun insertDocuments(`value`: ArrayList<SyncRestoredDocument>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSyncRestoredDocument.insert(_connection, `value`)
  }

  public override suspend fun clearAccount(googleId: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM sync_restored_document WHERE google_id = ?")
    try {
      _stmt.bindText(1, googleId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }
}
