/*
 * Reads every row returned by a caller-supplied query into a list of SyncState, after binding one
 * google id and a variable list of ids to its placeholders. It runs on a connection the caller
 * passes in, and it prepares and closes its own statement. All column indexes are resolved by name
 * once, before it walks the rows. The query must therefore return every column mapped below under
 * these exact names and have 1 + ids.size placeholders.
 */
package app.sync2

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import app.sync4.SyncState

/**
 * Instances are invoked as a function on a connection; sql, googleId and ids are fixed at
 * construction, so each invocation runs the same query with the same arguments.
 */
internal class ReadAccountRows(
    private val sql: String,
    private val googleId: String,
    private val ids: List<String>,
) : (SQLiteConnection) -> List<SyncState> {
    override fun invoke(conn: SQLiteConnection): List<SyncState> {
                val statement = conn.prepare(sql)
                try {
                    // googleId takes placeholder 1 and the ids follow in list order from 2; e.g.
                    // ids [a, b] bind a at 2 and b at 3, and an empty list binds only placeholder
                    // 1.
                    var _argIndex = 1
                    statement.bindText(_argIndex, googleId)
                    _argIndex = 2
                    for (_item in ids) {
                        statement.bindText(_argIndex, _item)
                        _argIndex++
                    }
                    // Each lookup happens once per call, before the first step, and throws if the
                    // named column is absent from the query's result, so a missing column fails at
                    // once instead of reading the wrong field.
                    val _columnIndexGoogleId = getColumnIndexOrThrow(statement, "google_id")
                    val _columnIndexItemType = getColumnIndexOrThrow(statement, "item_type")
                    val _columnIndexItemUuid = getColumnIndexOrThrow(statement, "item_uuid")
                    val _columnIndexStatus = getColumnIndexOrThrow(statement, "status")
                    val _columnIndexDirty = getColumnIndexOrThrow(statement, "dirty")
                    val _columnIndexLocalEditTime = getColumnIndexOrThrow(statement, "local_edit_time")
                    val _columnIndexRemoteEditTime = getColumnIndexOrThrow(statement, "remote_edit_time")
                    val _columnIndexMessage = getColumnIndexOrThrow(statement, "message")
                    val _columnIndexDisplayName = getColumnIndexOrThrow(statement, "display_name")
                    val _columnIndexPageCount = getColumnIndexOrThrow(statement, "page_count")
                    val _columnIndexLocallyDeleted = getColumnIndexOrThrow(statement, "locally_deleted")
                    val _columnIndexCoverThumbnailLink = getColumnIndexOrThrow(statement, "cover_thumbnail_link")
                    val _columnIndexUpdatedAt = getColumnIndexOrThrow(statement, "updated_at")
                    val _columnIndexReservedString1 = getColumnIndexOrThrow(statement, "rs_1")
                    val _columnIndexReservedString2 = getColumnIndexOrThrow(statement, "rs_2")
                    val _columnIndexReservedString3 = getColumnIndexOrThrow(statement, "rs_3")
                    val _columnIndexReservedString4 = getColumnIndexOrThrow(statement, "rs_4")
                    val _columnIndexReservedString5 = getColumnIndexOrThrow(statement, "rs_5")
                    val _columnIndexReservedLong1 = getColumnIndexOrThrow(statement, "rl_1")
                    val _columnIndexReservedLong2 = getColumnIndexOrThrow(statement, "rl_2")
                    val _columnIndexReservedLong3 = getColumnIndexOrThrow(statement, "rl_3")
                    val _columnIndexReservedLong4 = getColumnIndexOrThrow(statement, "rl_4")
                    val _columnIndexReservedLong5 = getColumnIndexOrThrow(statement, "rl_5")
                    val _result = mutableListOf<SyncState>()
                    // step() advances one row at a time and returns false after the last, so a
                    // query that matches nothing returns an empty list.
                    while (statement.step()) {
                        val _item_1: SyncState
                        val _tmpGoogleId: String
                        _tmpGoogleId = statement.getText(_columnIndexGoogleId)
                        val _tmpItemType: String
                        _tmpItemType = statement.getText(_columnIndexItemType)
                        val _tmpItemUuid: String
                        _tmpItemUuid = statement.getText(_columnIndexItemUuid)
                        val _tmpStatus: String
                        _tmpStatus = statement.getText(_columnIndexStatus)
                        val _tmpDirty: Boolean
                        val _tmp: Int
                        // dirty is stored as an integer: 0 reads as false and any other value as
                        // true, so 1 and 2 both give true.
                        _tmp = statement.getLong(_columnIndexDirty).toInt()
                        _tmpDirty = _tmp != 0
                        val _tmpLocalEditTime: Long
                        _tmpLocalEditTime = statement.getLong(_columnIndexLocalEditTime)
                        val _tmpRemoteEditTime: Long
                        _tmpRemoteEditTime = statement.getLong(_columnIndexRemoteEditTime)
                        val _tmpMessage: String
                        _tmpMessage = statement.getText(_columnIndexMessage)
                        val _tmpDisplayName: String
                        _tmpDisplayName = statement.getText(_columnIndexDisplayName)
                        val _tmpPageCount: Int
                        // page_count is read as a Long and narrowed with toInt(), which keeps only
                        // the low 32 bits, so values outside the Int range do not come back
                        // unchanged.
                        _tmpPageCount = statement.getLong(_columnIndexPageCount).toInt()
                        val _tmpLocallyDeleted: Boolean
                        val _tmp_1: Int
                        // Same integer-to-Boolean rule as dirty: only 0 means not locally deleted.
                        _tmp_1 = statement.getLong(_columnIndexLocallyDeleted).toInt()
                        _tmpLocallyDeleted = _tmp_1 != 0
                        val _tmpCoverThumbnailLink: String
                        _tmpCoverThumbnailLink = statement.getText(_columnIndexCoverThumbnailLink)
                        val _tmpUpdatedAt: Long
                        _tmpUpdatedAt = statement.getLong(_columnIndexUpdatedAt)
                        val _tmpReservedString1: String
                        _tmpReservedString1 = statement.getText(_columnIndexReservedString1)
                        val _tmpReservedString2: String
                        _tmpReservedString2 = statement.getText(_columnIndexReservedString2)
                        val _tmpReservedString3: String
                        _tmpReservedString3 = statement.getText(_columnIndexReservedString3)
                        val _tmpReservedString4: String
                        _tmpReservedString4 = statement.getText(_columnIndexReservedString4)
                        val _tmpReservedString5: String
                        _tmpReservedString5 = statement.getText(_columnIndexReservedString5)
                        val _tmpReservedLong1: Long
                        _tmpReservedLong1 = statement.getLong(_columnIndexReservedLong1)
                        val _tmpReservedLong2: Long
                        _tmpReservedLong2 = statement.getLong(_columnIndexReservedLong2)
                        val _tmpReservedLong3: Long
                        _tmpReservedLong3 = statement.getLong(_columnIndexReservedLong3)
                        val _tmpReservedLong4: Long
                        _tmpReservedLong4 = statement.getLong(_columnIndexReservedLong4)
                        val _tmpReservedLong5: Long
                        _tmpReservedLong5 = statement.getLong(_columnIndexReservedLong5)
                        // Arguments are positional and must follow the SyncState constructor
                        // order; reordering either side would swap fields of the same type, such
                        // as the reserved strings, without any error.
                        _item_1 = SyncState(_tmpGoogleId,_tmpItemType,_tmpItemUuid,_tmpStatus,_tmpDirty,_tmpLocalEditTime,_tmpRemoteEditTime,_tmpMessage,_tmpDisplayName,_tmpPageCount,_tmpLocallyDeleted,_tmpCoverThumbnailLink,_tmpUpdatedAt,_tmpReservedString1,_tmpReservedString2,_tmpReservedString3,_tmpReservedString4,_tmpReservedString5,_tmpReservedLong1,_tmpReservedLong2,_tmpReservedLong3,_tmpReservedLong4,_tmpReservedLong5)
                        _result.add(_item_1)
                    }
                    // Rows are returned in the order the query yields them; nothing here sorts or
                    // removes duplicates.
                    return _result
                } finally {
                    // Closing in finally releases the statement whether the loop completes, a
                    // column lookup throws or a read fails.
                    statement.close()
                }
    }
}
