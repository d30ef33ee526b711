package app.sync2

import androidx.sqlite.SQLiteConnection

/**
 * Binds the google id, the drive file id, every id of [idList] and the google id again to [sql],
 * and tells whether the first column of the first row is non-zero.
 */
class ExistsQuery(private val sql: String, private val googleIdValue: String, private val driveFileIdValue: String, private val idList: List<String>, private val idCount: Int) : Function1<SQLiteConnection, Boolean> {
    override fun invoke(_connection: SQLiteConnection): Boolean {
        val _stmt = _connection.prepare(sql)
        try {
            var _argIndex = 1
            _stmt.bindText(_argIndex, googleIdValue)
            _argIndex = 2
            _stmt.bindText(_argIndex, driveFileIdValue)
            _argIndex = 3
            for (_item in idList) {
                _stmt.bindText(_argIndex, _item)
                _argIndex++
            }
            // Placeholders must follow this layout, and idCount must equal idList.size. With two
            // ids they land at 3 and 4, and the google id again at 5.
            _stmt.bindText(3 + idCount, googleIdValue)
            val _result: Boolean
            if (_stmt.step()) {
                val _tmp: Int
                _tmp = _stmt.getLong(0).toInt()
                _result = _tmp != 0
            } else {
                // No row means false.
                _result = false
            }
            return _result
        } finally {
            _stmt.close()
        }
    }
}
