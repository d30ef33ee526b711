/*
 * Implements MelbeNoDao for the t_ai_folder table on a RoomDatabase. The init block builds three
 * statement adapters: insert-or-replace, delete by id and update by id. Each DAO method runs one
 * adapter or query through performBlocking. Write methods run as not read-only and inside a
 * transaction, while getAllFolders reads without one. The delete paths pass this instance to
 * MelbeNoCallbacks and MelbeNoBatchActions, which read __deleteAdapterOfMelbeNo from it directly.
 */
package app.ellelor

import ai.file.model.MelbeNo
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement

/**
 * The suppression covers the unchecked casts of performBlocking's Any? result to List<Long> and
 * List<MelbeNo>.
 */
@Suppress(
    names = ["UNCHECKED_CAST"]
)
public class MelbeNoDaoImpl2(
    db: RoomDatabase
) : MelbeNoDao {
  public val __db: RoomDatabase

  /**
   * In this class only upsertFolders uses this adapter. insertFolder delegates to MelbeNoActions
   * instead.
   */
  public val __insertAdapterOfMelbeNo: EntityInsertAdapter<MelbeNo>

  public val __deleteAdapterOfMelbeNo: EntityDeleteOrUpdateAdapter<MelbeNo>

  public val __updateAdapterOfMelbeNo: EntityDeleteOrUpdateAdapter<MelbeNo>

  init {
    this.__db = db
    this.__insertAdapterOfMelbeNo = object : EntityInsertAdapter<MelbeNo>() {
      protected override fun createQuery(): String {
        // nullif(?, 0) binds a folderId of 0 as NULL, the usual Room pattern that lets the
        // database assign the key. Any other id replaces the existing row on conflict, e.g.
        // folderId 7 overwrites row 7.
        val _stmt: String = "INSERT OR REPLACE INTO `t_ai_folder` (`id`,`dirPath`,`fileName`,`displayName`,`createTime`,`lastEditTime`,`pinnedTime`,`bi_1`,`bi_2`,`bi_3`,`bl_1`,`bl_2`,`bl_3`,`bl_4`,`bs_1`,`bs_2`,`bs_3`,`bs_4`,`bs_5`,`other_json`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
        return _stmt
      }

      // Bind indexes must follow the column order of createQuery. For example, 14 is bl_4 filled
      // from uploadTimestamp and 16 is bs_2 filled from folderUuid.
      protected override fun bind(statement: SQLiteStatement, entity: MelbeNo) {
        statement.bindLong(1, entity.folderId)
        statement.bindText(2, entity.dirPath)
        statement.bindText(3, entity.fileName)
        statement.bindText(4, entity.displayName)
        statement.bindLong(5, entity.createTime)
        statement.bindLong(6, entity.lastEditTime)
        // pinnedTime is the only field checked for null here. A null is written as SQL NULL rather
        // than 0.
        val _tmpPinnedTime: Long? = entity.pinnedTime
        if (_tmpPinnedTime == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpPinnedTime)
        }
        // The Int fields are widened to Long because SQLiteStatement binds integers only as Long.
        statement.bindLong(8, entity.backupInt1.toLong())
        statement.bindLong(9, entity.backupInt2.toLong())
        statement.bindLong(10, entity.backupInt3.toLong())
        statement.bindLong(11, entity.backupLong1)
        statement.bindLong(12, entity.backupLong2)
        statement.bindLong(13, entity.backupLong3)
        statement.bindLong(14, entity.uploadTimestamp)
        statement.bindText(15, entity.backupString1)
        statement.bindText(16, entity.folderUuid)
        statement.bindText(17, entity.backupString3)
        statement.bindText(18, entity.backupString4)
        statement.bindText(19, entity.backupString5)
        statement.bindText(20, entity.otherJson)
      }
    }
    this.__deleteAdapterOfMelbeNo = object : EntityDeleteOrUpdateAdapter<MelbeNo>() {
      protected override fun createQuery(): String {
        // Rows are matched on id alone, and every other entity field is ignored.
        val _stmt: String = "DELETE FROM `t_ai_folder` WHERE `id` = ?"
        return _stmt
      }

      protected override fun bind(statement: SQLiteStatement, entity: MelbeNo) {
        statement.bindLong(1, entity.folderId)
      }
    }
    this.__updateAdapterOfMelbeNo = object : EntityDeleteOrUpdateAdapter<MelbeNo>() {
      protected override fun createQuery(): String {
        // OR ABORT stops the statement on a constraint conflict. The 21st parameter feeds the
        // WHERE clause, so the row is located by its id and id is rewritten with the same value.
        val _stmt: String = "UPDATE OR ABORT `t_ai_folder` SET `id` = ?,`dirPath` = ?,`fileName` = ?,`displayName` = ?,`createTime` = ?,`lastEditTime` = ?,`pinnedTime` = ?,`bi_1` = ?,`bi_2` = ?,`bi_3` = ?,`bl_1` = ?,`bl_2` = ?,`bl_3` = ?,`bl_4` = ?,`bs_1` = ?,`bs_2` = ?,`bs_3` = ?,`bs_4` = ?,`bs_5` = ?,`other_json` = ? WHERE `id` = ?"
        return _stmt
      }

      protected override fun bind(statement: SQLiteStatement, entity: MelbeNo) {
        statement.bindLong(1, entity.folderId)
        statement.bindText(2, entity.dirPath)
        statement.bindText(3, entity.fileName)
        statement.bindText(4, entity.displayName)
        statement.bindLong(5, entity.createTime)
        statement.bindLong(6, entity.lastEditTime)
        val _tmpPinnedTime: Long? = entity.pinnedTime
        if (_tmpPinnedTime == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpPinnedTime)
        }
        statement.bindLong(8, entity.backupInt1.toLong())
        statement.bindLong(9, entity.backupInt2.toLong())
        statement.bindLong(10, entity.backupInt3.toLong())
        statement.bindLong(11, entity.backupLong1)
        statement.bindLong(12, entity.backupLong2)
        statement.bindLong(13, entity.backupLong3)
        statement.bindLong(14, entity.uploadTimestamp)
        statement.bindText(15, entity.backupString1)
        statement.bindText(16, entity.folderUuid)
        statement.bindText(17, entity.backupString3)
        statement.bindText(18, entity.backupString4)
        statement.bindText(19, entity.backupString5)
        statement.bindText(20, entity.otherJson)
        // If no row has this folderId, the update changes nothing and raises no error.
        statement.bindLong(21, entity.folderId)
      }
    }
  }

  public override fun insertFolder(melbeNo: MelbeNo): Long {
    // performBlocking runs the callback with isReadOnly false and inTransaction true. Its Any?
    // result is the row id, which is read as a Number and converted to Long.
    val _result: Any? = performBlocking(__db, false, true, MelbeNoActions(0, this, melbeNo))
    return (_result as Number).toLong()
  }

  public override fun deleteFolder(melbeNo: MelbeNo) {
    performBlocking(__db, false, true, MelbeNoCallbacks(0, this, melbeNo))
  }

  public override fun updateFolder(melbeNo: MelbeNo) {
    // handle returns the number of changed rows, and this method discards it.
    performBlocking(__db, false, true) { _connection ->
      __updateAdapterOfMelbeNo.handle(_connection, melbeNo)
    }
  }

  public override fun deleteFolders(folders: ArrayList<MelbeNo>) {
    performBlocking(__db, false, true, MelbeNoBatchActions(0, this, folders))
  }

  public override fun upsertFolders(folders: ArrayList<MelbeNo>): List<Long> {
    val _result: Any? = performBlocking(__db, false, true) { _connection ->
      __insertAdapterOfMelbeNo.insertAndReturnIdsList(_connection, folders)
    }
    return _result as List<Long>
  }

  public override fun getAllFolders(): List<MelbeNo> {
    // This read runs read-only and outside a transaction. MelbeNoQuery(0) returns every folder,
    // ordered newest createTime first.
    val _result: Any? = performBlocking(__db, true, false, MelbeNoQuery(0))
    return _result as List<MelbeNo>
  }
}
