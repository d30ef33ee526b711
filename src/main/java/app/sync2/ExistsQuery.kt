package app.sync2

import database.b_2

/**
 * Binds the google id, the drive file id, every id of [idList] and the google id again to [sql],
 * and tells whether the first column of the first row is non-zero.
 */
class ExistsQuery(private val sql: String, private val googleIdValue: String, private val driveFileIdValue: String, private val idList: List<String>, private val idCount: Int) : Function1<b_2, Boolean> {
    override fun invoke(_connection: b_2): Boolean {
        val _stmt = _connection.f1(sql)
        try {
            var _argIndex = 1
            _stmt.Y(_argIndex, googleIdValue)
            _argIndex = 2
            _stmt.Y(_argIndex, driveFileIdValue)
            _argIndex = 3
            for (_item in idList) {
                _stmt.Y(_argIndex, _item)
                _argIndex++
            }
            // Placeholders must follow this layout, and idCount must equal idList.size. With two
            // ids they land at 3 and 4, and the google id again at 5.
            _stmt.Y(3 + idCount, googleIdValue)
            val _result: Boolean
            if (_stmt.Y0()) {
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
