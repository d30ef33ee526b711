package app.sync2

import app.sync4.SyncLegacyIdentity
import app.sync4.SyncSnapshotMeta
import i3.o_2
import database.b_2

/**
 * key is the google id for kind 0. Any other kind compares it with a SyncLegacyIdentity item type
 * and returns a Boolean.
 */
class SnapshotMetaQuery(private val key: String, private val kind: Int) : Function1<Any, Any> {
    override fun invoke(it: Any): Any {
        when (kind) {
            0 -> {
                val _connection = it as b_2
                // Sorting by item_type then item_uuid keeps rows of one type together in a stable
                // order.
                val _sql = "SELECT * FROM sync_snapshot_meta WHERE google_id = ? ORDER BY item_type, item_uuid"
                val _stmt = _connection.f1(_sql)
                try {
                    var _argIndex = 1
                    _stmt.Y(_argIndex, key)
                    // Column indexes are resolved by name before the loop, so table column order
                    // does not matter.
                    val _cursorIndexOfGoogleId = o_2.c(_stmt, "google_id")
                    val _cursorIndexOfItemType = o_2.c(_stmt, "item_type")
                    val _cursorIndexOfItemUuid = o_2.c(_stmt, "item_uuid")
                    val _cursorIndexOfDriveFileId = o_2.c(_stmt, "drive_file_id")
                    val _cursorIndexOfSizeBytes = o_2.c(_stmt, "size_bytes")
                    val _cursorIndexOfMd5 = o_2.c(_stmt, "md5")
                    val _cursorIndexOfRemoteEditTime = o_2.c(_stmt, "remote_edit_time")
                    val _cursorIndexOfPayloadJson = o_2.c(_stmt, "payload_json")
                    val _cursorIndexOfRs1 = o_2.c(_stmt, "rs_1")
                    val _cursorIndexOfRs2 = o_2.c(_stmt, "rs_2")
                    val _cursorIndexOfRs3 = o_2.c(_stmt, "rs_3")
                    val _cursorIndexOfRs4 = o_2.c(_stmt, "rs_4")
                    val _cursorIndexOfRs5 = o_2.c(_stmt, "rs_5")
                    val _cursorIndexOfRl1 = o_2.c(_stmt, "rl_1")
                    val _cursorIndexOfRl2 = o_2.c(_stmt, "rl_2")
                    val _cursorIndexOfRl3 = o_2.c(_stmt, "rl_3")
                    val _cursorIndexOfRl4 = o_2.c(_stmt, "rl_4")
                    val _cursorIndexOfRl5 = o_2.c(_stmt, "rl_5")
                    val _result = ArrayList<SyncSnapshotMeta>()
                    while (_stmt.Y0()) {
                        val _item: SyncSnapshotMeta
                        // Every column here is read as non-null, and no column gets a NULL check.
                        val _tmpGoogleId: String
                        _tmpGoogleId = _stmt.u0(_cursorIndexOfGoogleId)
                        val _tmpItemType: String
                        _tmpItemType = _stmt.u0(_cursorIndexOfItemType)
                        val _tmpItemUuid: String
                        _tmpItemUuid = _stmt.u0(_cursorIndexOfItemUuid)
                        val _tmpDriveFileId: String
                        _tmpDriveFileId = _stmt.u0(_cursorIndexOfDriveFileId)
                        val _tmpSizeBytes: Long
                        _tmpSizeBytes = _stmt.getLong(_cursorIndexOfSizeBytes)
                        val _tmpMd5: String
                        _tmpMd5 = _stmt.u0(_cursorIndexOfMd5)
                        val _tmpRemoteEditTime: Long
                        _tmpRemoteEditTime = _stmt.getLong(_cursorIndexOfRemoteEditTime)
                        val _tmpPayloadJson: String
                        _tmpPayloadJson = _stmt.u0(_cursorIndexOfPayloadJson)
                        val _tmpRs1: String
                        _tmpRs1 = _stmt.u0(_cursorIndexOfRs1)
                        val _tmpRs2: String
                        _tmpRs2 = _stmt.u0(_cursorIndexOfRs2)
                        val _tmpRs3: String
                        _tmpRs3 = _stmt.u0(_cursorIndexOfRs3)
                        val _tmpRs4: String
                        _tmpRs4 = _stmt.u0(_cursorIndexOfRs4)
                        val _tmpRs5: String
                        _tmpRs5 = _stmt.u0(_cursorIndexOfRs5)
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
                        // The 18 arguments must keep the SyncSnapshotMeta parameter order.
                        // Same-typed neighbours such as the rs and rl groups would still compile
                        // when swapped.
                        _item = SyncSnapshotMeta(_tmpGoogleId, _tmpItemType, _tmpItemUuid, _tmpDriveFileId, _tmpSizeBytes, _tmpMd5, _tmpRemoteEditTime, _tmpPayloadJson, _tmpRs1, _tmpRs2, _tmpRs3, _tmpRs4, _tmpRs5, _tmpRl1, _tmpRl2, _tmpRl3, _tmpRl4, _tmpRl5)
                        _result.add(_item)
                    }
                    // No matching rows yields an empty list.
                    return _result
                } finally {
                    // The statement is closed in every case, including a failed read.
                    _stmt.close()
                }
            }
            else -> {
                return (it as SyncLegacyIdentity).itemType == key
            }
        }
    }
}
