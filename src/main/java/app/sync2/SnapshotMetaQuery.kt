/*
 * Kind 0 loads all sync_snapshot_meta rows for the google_id in key as SyncSnapshotMeta objects,
 * ordered by item_type then item_uuid. Any other kind treats key as an item type and tells whether
 * a SyncLegacyIdentity has it. The query binds key to its one placeholder and finds each column's
 * index by name once. It then reads one object per stepped row and closes the statement on every
 * exit. So key means a google_id in one branch and an item type in the other.
 */
package app.sync2

import androidx.room.util.getColumnIndexOrThrow

import app.sync4.SyncLegacyIdentity
import app.sync4.SyncSnapshotMeta
import androidx.sqlite.SQLiteConnection

/**
 * Because key's meaning depends on kind, a caller must pair them correctly: a google_id passed
 * with a non-zero kind is simply compared against item types.
 */
class SnapshotMetaQuery(private val key: String, private val kind: Int) : Function1<Any, Any> {
    override fun invoke(it: Any): Any {
        when (kind) {
            0 -> {
                val _connection = it as SQLiteConnection
                // Sorting uses two keys: rows (page, b), (doc, z), (doc, a) come back as (doc, a),
                // (doc, z), (page, b).
                val _sql = "SELECT * FROM sync_snapshot_meta WHERE google_id = ? ORDER BY item_type, item_uuid"
                val _stmt = _connection.prepare(_sql)
                try {
                    var _argIndex = 1
                    _stmt.bindText(_argIndex, key)
                    // getColumnIndexOrThrow throws if the result lacks the column, so a renamed or
                    // dropped column fails here, before any row is read.
                    val _cursorIndexOfGoogleId = getColumnIndexOrThrow(_stmt, "google_id")
                    val _cursorIndexOfItemType = getColumnIndexOrThrow(_stmt, "item_type")
                    val _cursorIndexOfItemUuid = getColumnIndexOrThrow(_stmt, "item_uuid")
                    val _cursorIndexOfDriveFileId = getColumnIndexOrThrow(_stmt, "drive_file_id")
                    val _cursorIndexOfSizeBytes = getColumnIndexOrThrow(_stmt, "size_bytes")
                    val _cursorIndexOfMd5 = getColumnIndexOrThrow(_stmt, "md5")
                    val _cursorIndexOfRemoteEditTime = getColumnIndexOrThrow(_stmt, "remote_edit_time")
                    val _cursorIndexOfPayloadJson = getColumnIndexOrThrow(_stmt, "payload_json")
                    val _cursorIndexOfRs1 = getColumnIndexOrThrow(_stmt, "rs_1")
                    val _cursorIndexOfRs2 = getColumnIndexOrThrow(_stmt, "rs_2")
                    val _cursorIndexOfRs3 = getColumnIndexOrThrow(_stmt, "rs_3")
                    val _cursorIndexOfRs4 = getColumnIndexOrThrow(_stmt, "rs_4")
                    val _cursorIndexOfRs5 = getColumnIndexOrThrow(_stmt, "rs_5")
                    val _cursorIndexOfRl1 = getColumnIndexOrThrow(_stmt, "rl_1")
                    val _cursorIndexOfRl2 = getColumnIndexOrThrow(_stmt, "rl_2")
                    val _cursorIndexOfRl3 = getColumnIndexOrThrow(_stmt, "rl_3")
                    val _cursorIndexOfRl4 = getColumnIndexOrThrow(_stmt, "rl_4")
                    val _cursorIndexOfRl5 = getColumnIndexOrThrow(_stmt, "rl_5")
                    val _result = ArrayList<SyncSnapshotMeta>()
                    // step returns true while a row is ready. When it returns false the loop ends
                    // and the rows gathered so far are returned.
                    while (_stmt.step()) {
                        val _item: SyncSnapshotMeta
                        val _tmpGoogleId: String
                        // No column is checked for NULL here, and every text column is read
                        // straight into a non-null String.
                        _tmpGoogleId = _stmt.getText(_cursorIndexOfGoogleId)
                        val _tmpItemType: String
                        _tmpItemType = _stmt.getText(_cursorIndexOfItemType)
                        val _tmpItemUuid: String
                        _tmpItemUuid = _stmt.getText(_cursorIndexOfItemUuid)
                        val _tmpDriveFileId: String
                        _tmpDriveFileId = _stmt.getText(_cursorIndexOfDriveFileId)
                        val _tmpSizeBytes: Long
                        _tmpSizeBytes = _stmt.getLong(_cursorIndexOfSizeBytes)
                        val _tmpMd5: String
                        _tmpMd5 = _stmt.getText(_cursorIndexOfMd5)
                        val _tmpRemoteEditTime: Long
                        _tmpRemoteEditTime = _stmt.getLong(_cursorIndexOfRemoteEditTime)
                        val _tmpPayloadJson: String
                        _tmpPayloadJson = _stmt.getText(_cursorIndexOfPayloadJson)
                        val _tmpRs1: String
                        _tmpRs1 = _stmt.getText(_cursorIndexOfRs1)
                        val _tmpRs2: String
                        _tmpRs2 = _stmt.getText(_cursorIndexOfRs2)
                        val _tmpRs3: String
                        _tmpRs3 = _stmt.getText(_cursorIndexOfRs3)
                        val _tmpRs4: String
                        _tmpRs4 = _stmt.getText(_cursorIndexOfRs4)
                        val _tmpRs5: String
                        _tmpRs5 = _stmt.getText(_cursorIndexOfRs5)
                        val _tmpRl1: Long
                        _tmpRl1 = _stmt.getLong(_cursorIndexOfRl1)
                        val _tmpRl2: Long
                        _tmpRl2 = _stmt.getLong(_cursorIndexOfRl2)
                        val _tmpRl3: Long
                        _tmpRl3 = _stmt.getLong(_cursorIndexOfRl3)
                        val _tmpRl4: Long
                        _tmpRl4 = _stmt.getLong(_cursorIndexOfRl4)
                        val _tmpRl5: Long
                        _tmpRl5 = _stmt.getLong(_cursorIndexOfRl5)
                        // The 18 values go in the constructor's parameter order. Swapping two
                        // values of the same type would still compile.
                        _item = SyncSnapshotMeta(_tmpGoogleId, _tmpItemType, _tmpItemUuid, _tmpDriveFileId, _tmpSizeBytes, _tmpMd5, _tmpRemoteEditTime, _tmpPayloadJson, _tmpRs1, _tmpRs2, _tmpRs3, _tmpRs4, _tmpRs5, _tmpRl1, _tmpRl2, _tmpRl3, _tmpRl4, _tmpRl5)
                        _result.add(_item)
                    }
                    // No matching rows give an empty list, never null.
                    return _result
                } finally {
                    // close runs after the return value is computed and also when any read throws.
                    _stmt.close()
                }
            }
            else -> {
                // This is case-sensitive String equality: key "doc" matches itemType "doc" but not
                // "Doc".
                return (it as SyncLegacyIdentity).itemType == key
            }
        }
    }
}
