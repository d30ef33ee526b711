/*
 * Kind 0 reads every sync_snapshot_blob row for googleId into a list of SyncSnapshotBlob sorted by
 * drive_file_id, and any other kind passes googleId to x_2.a and then x_2.c. The read takes one
 * position per column before the loop, builds one object per row, and closes the statement whether
 * it finishes or throws.
 */
package app.sync2

import app.sync4.SyncSnapshotBlob
import i3.o_2
import database.b_2
import v0.A_2
import v0.x_2

/**
 * googleId serves both branches: it is the bound query argument for kind 0 and the argument to x_2
 * for every other kind.
 */
class SnapshotBlobQuery(private val googleId: String, private val kind: Int) : Function1<Any, Any> {
    override fun invoke(it: Any): Any {
        when (kind) {
            0 -> {
                val _connection = it as b_2
                // ORDER BY fixes the output order: rows with drive_file_id "b", "a", "c" come back
                // as a, b, c. Without it, SQL leaves the row order unspecified.
                val _sql = "SELECT * FROM sync_snapshot_blob WHERE google_id = ? ORDER BY drive_file_id"
                val _stmt = _connection.f1(_sql)
                try {
                    var _argIndex = 1
                    _stmt.Y(_argIndex, googleId)
                    // Each column name goes to o_2.c once, before the loop, and the result is
                    // reused as the read position for that column in every row.
                    val _cursorIndexOfGoogleId = o_2.c(_stmt, "google_id")
                    val _cursorIndexOfDriveFileId = o_2.c(_stmt, "drive_file_id")
                    val _cursorIndexOfBlobType = o_2.c(_stmt, "blob_type")
                    val _cursorIndexOfSizeBytes = o_2.c(_stmt, "size_bytes")
                    val _cursorIndexOfMd5 = o_2.c(_stmt, "md5")
                    val _cursorIndexOfDocUuid = o_2.c(_stmt, "doc_uuid")
                    val _cursorIndexOfPageUuid = o_2.c(_stmt, "page_uuid")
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
                    val _result = ArrayList<SyncSnapshotBlob>()
                    // The loop runs while Y0 returns true, and each pass builds one
                    // SyncSnapshotBlob.
                    while (_stmt.Y0()) {
                        val _item: SyncSnapshotBlob
                        val _tmpGoogleId: String
                        _tmpGoogleId = _stmt.u0(_cursorIndexOfGoogleId)
                        val _tmpDriveFileId: String
                        _tmpDriveFileId = _stmt.u0(_cursorIndexOfDriveFileId)
                        val _tmpBlobType: String
                        _tmpBlobType = _stmt.u0(_cursorIndexOfBlobType)
                        val _tmpSizeBytes: Long
                        _tmpSizeBytes = _stmt.getLong(_cursorIndexOfSizeBytes)
                        val _tmpMd5: String
                        _tmpMd5 = _stmt.u0(_cursorIndexOfMd5)
                        // doc_uuid and page_uuid are the only columns checked with isNull, and a
                        // NULL there becomes a Kotlin null. The other text columns are read
                        // straight into non-null String values.
                        val _tmpDocUuid: String?
                        if (_stmt.isNull(_cursorIndexOfDocUuid)) {
                            _tmpDocUuid = null
                        } else {
                            _tmpDocUuid = _stmt.u0(_cursorIndexOfDocUuid)
                        }
                        val _tmpPageUuid: String?
                        if (_stmt.isNull(_cursorIndexOfPageUuid)) {
                            _tmpPageUuid = null
                        } else {
                            _tmpPageUuid = _stmt.u0(_cursorIndexOfPageUuid)
                        }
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
                        // Arguments follow the constructor's parameter order. Swapping two String
                        // or two Long values would still compile and silently mix up fields.
                        _item = SyncSnapshotBlob(_tmpGoogleId, _tmpDriveFileId, _tmpBlobType, _tmpSizeBytes, _tmpMd5, _tmpDocUuid, _tmpPageUuid, _tmpRs1, _tmpRs2, _tmpRs3, _tmpRs4, _tmpRs5, _tmpRl1, _tmpRl2, _tmpRl3, _tmpRl4, _tmpRl5)
                        _result.add(_item)
                    }
                    // A googleId with no rows returns an empty list.
                    return _result
                } finally {
                    _stmt.close()
                }
            }
            else -> {
                // Anything other than an A_2 throws ClassCastException here. a is called before c,
                // both with googleId.
                val it_1 = it as A_2
                x_2.a(it_1, googleId)
                x_2.c(it_1, googleId)
                return Unit
            }
        }
    }
}
