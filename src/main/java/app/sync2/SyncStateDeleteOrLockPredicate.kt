/*
 * With kind 0, deletes the sync_state row for the stored id on the given connection and returns
 * Unit; otherwise returns true only for an untrashed DriveFileInfo named db_lock that has the
 * stored id among its parents and a non-empty md5sum.
 */
package app.sync2

import app.drive2.DriveFileInfo
import androidx.sqlite.SQLiteConnection

class SyncStateDeleteOrLockPredicate(val id: String, val kind: Int) : Function1<Any?, Any> {
    override fun invoke(p1: Any?): Any {
        if (kind == 0) {
            with(p1 as SQLiteConnection) {
                val stmt = prepare("DELETE FROM sync_state WHERE google_id = ?")
                try {
                    stmt.bindText(1, id)
                    stmt.step()
                } finally {
                    stmt.close()
                }
            }
            return Unit
        } else {
            val md5sum = p1 as DriveFileInfo
            return !md5sum.trashed && md5sum.name == "db_lock" && md5sum.parentIds.contains(id) && md5sum.md5sum.length > 0
        }
    }
}
