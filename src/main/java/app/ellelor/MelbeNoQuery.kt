/*
 * Three unrelated mappings sit behind one Function1, chosen by kind. Kind 0 reads every
 * t_ai_folder row on the given SQLiteConnection into MelbeNo objects, ordered by createTime
 * descending; MelbeNoDaoImpl2.getAllFolders uses it. Kind 1 turns a map entry keyed by a
 * StringHolder into a ConfigPair. Any other kind is a predicate over SyncState items.
 */
package app.ellelor

import ai.file.model.MelbeNo
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import app.config.ConfigPair
import app.config.StringHolder
import app.sync4.SyncState
import app.text.StringUtils

// Shared callback; [kind] selects which action runs.
public class MelbeNoQuery(
    public val kind: Int
) : Function1<Any?, Any?> {
    /**
     * p1 has a different type for each kind: a connection, a map entry or a SyncState. Passing the
     * wrong one fails with ClassCastException at the cast.
     */
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
        0 -> {
        val _connection: SQLiteConnection = p1 as SQLiteConnection
        val _sql: String = "SELECT * FROM t_ai_folder ORDER BY createTime DESC"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
          // getColumnIndexOrThrow fails fast, so if any of the twenty named columns is missing,
          // the query throws before reading a row.
          val _columnIndexOfFolderId: Int = getColumnIndexOrThrow(_stmt, "id")
          val _columnIndexOfDirPath: Int = getColumnIndexOrThrow(_stmt, "dirPath")
          val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
          val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
          val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "createTime")
          val _columnIndexOfLastEditTime: Int = getColumnIndexOrThrow(_stmt, "lastEditTime")
          val _columnIndexOfPinnedTime: Int = getColumnIndexOrThrow(_stmt, "pinnedTime")
          val _columnIndexOfBackupInt1: Int = getColumnIndexOrThrow(_stmt, "bi_1")
          val _columnIndexOfBackupInt2: Int = getColumnIndexOrThrow(_stmt, "bi_2")
          val _columnIndexOfBackupInt3: Int = getColumnIndexOrThrow(_stmt, "bi_3")
          val _columnIndexOfBackupLong1: Int = getColumnIndexOrThrow(_stmt, "bl_1")
          val _columnIndexOfBackupLong2: Int = getColumnIndexOrThrow(_stmt, "bl_2")
          val _columnIndexOfBackupLong3: Int = getColumnIndexOrThrow(_stmt, "bl_3")
          // Column bl_4 maps to uploadTimestamp and bs_2 maps to folderUuid, mirroring the bind
          // order in MelbeNoDaoImpl2.
          val _columnIndexOfUploadTimestamp: Int = getColumnIndexOrThrow(_stmt, "bl_4")
          val _columnIndexOfBackupString1: Int = getColumnIndexOrThrow(_stmt, "bs_1")
          val _columnIndexOfFolderUuid: Int = getColumnIndexOrThrow(_stmt, "bs_2")
          val _columnIndexOfBackupString3: Int = getColumnIndexOrThrow(_stmt, "bs_3")
          val _columnIndexOfBackupString4: Int = getColumnIndexOrThrow(_stmt, "bs_4")
          val _columnIndexOfBackupString5: Int = getColumnIndexOrThrow(_stmt, "bs_5")
          val _columnIndexOfOtherJson: Int = getColumnIndexOrThrow(_stmt, "other_json")
          // An empty table yields an empty list, never null.
          val _result: MutableList<MelbeNo> = mutableListOf()
          // step returns true while another row is available, so each pass maps exactly one row.
          while (_stmt.step()) {
            val _item: MelbeNo = MelbeNo()
            _item.folderId = _stmt.getLong(_columnIndexOfFolderId)
            _item.dirPath = _stmt.getText(_columnIndexOfDirPath)
            _item.fileName = _stmt.getText(_columnIndexOfFileName)
            _item.displayName = _stmt.getText(_columnIndexOfDisplayName)
            _item.createTime = _stmt.getLong(_columnIndexOfCreateTime)
            _item.lastEditTime = _stmt.getLong(_columnIndexOfLastEditTime)
            // A NULL pinnedTime stays null instead of becoming getLong's 0, matching how the
            // adapters bind it.
            if (_stmt.isNull(_columnIndexOfPinnedTime)) {
              _item.pinnedTime = null
            } else {
              _item.pinnedTime = _stmt.getLong(_columnIndexOfPinnedTime)
            }
            // Values are read as Long and narrowed. A stored 2147483648 would come back as
            // -2147483648.
            _item.backupInt1 = _stmt.getLong(_columnIndexOfBackupInt1).toInt()
            _item.backupInt2 = _stmt.getLong(_columnIndexOfBackupInt2).toInt()
            _item.backupInt3 = _stmt.getLong(_columnIndexOfBackupInt3).toInt()
            _item.backupLong1 = _stmt.getLong(_columnIndexOfBackupLong1)
            _item.backupLong2 = _stmt.getLong(_columnIndexOfBackupLong2)
            _item.backupLong3 = _stmt.getLong(_columnIndexOfBackupLong3)
            _item.uploadTimestamp = _stmt.getLong(_columnIndexOfUploadTimestamp)
            _item.backupString1 = _stmt.getText(_columnIndexOfBackupString1)
            _item.folderUuid = _stmt.getText(_columnIndexOfFolderUuid)
            _item.backupString3 = _stmt.getText(_columnIndexOfBackupString3)
            _item.backupString4 = _stmt.getText(_columnIndexOfBackupString4)
            _item.backupString5 = _stmt.getText(_columnIndexOfBackupString5)
            _item.otherJson = _stmt.getText(_columnIndexOfOtherJson)
            _result.add(_item)
          }
          // The list is the branch's value. The finally block closes the statement whether mapping
          // finishes or throws.
          _result
        } finally {
          _stmt.close()
        }
      }
      1 -> {
        val entry: Map.Entry<*, *> = p1 as Map.Entry<*, *>
        // The key must be a StringHolder; its value and the untouched entry value become the two
        // ConfigPair arguments.
        ConfigPair((entry.key as StringHolder).value, entry.value)
      }
      else -> {
        // The result is true only when itemType is exactly "document" and coverThumbnailLink is
        // neither null nor empty. For any other type, && skips the link check.
        val it: SyncState = p1 as SyncState
        (it.itemType == "document") && !StringUtils.isNullOrEmpty(it.coverThumbnailLink)
      }
    }
    }
}
