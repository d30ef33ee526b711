/*
 * One Function1 with two jobs, chosen by kind. Kind 0 shows text as a short toast on the given
 * activity. Any other kind treats the argument as a SQLite connection and loads the sync_account
 * row whose google_id equals text, mapping its columns into a SyncAccount, or returns null when no
 * row matches.
 */
package app.actions

import android.widget.Toast
import app.ads2.BaseStatusBarActivity
import app.sync4.SyncAccount
import androidx.sqlite.SQLiteConnection as SqlDatabase
import androidx.room.util.getColumnIndexOrThrow

class ToastOrAccountQuery(val text: String, val kind: Int) : Function1<Any?, Any?> {

    override fun invoke(qprobeParams: Any?): Any? {
        when (kind) {
            0 -> {
                val activity = qprobeParams as BaseStatusBarActivity
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
                return Unit
            }
            else -> {
                val connection = qprobeParams as SqlDatabase
                // LIMIT 1 means at most one row is read, even if several rows share the same
                // google_id.
                val statement2 = connection.prepare(
                    "SELECT * FROM sync_account WHERE google_id = ? LIMIT 1"
                )
                // Declared outside the try block so the value set in either branch can be returned
                // after the statement is closed.
                var accountEntity: SyncAccount?
                try {
                    // The single placeholder is bound at index 1, because SQLite parameter indexes
                    // start at 1, not 0.
                    statement2.bindText(1, text)
                    // Every column index is looked up by name before stepping.
                    // getColumnIndexOrThrow throws if the result lacks that column, before any row
                    // is read.
                    val googleIdIndex = getColumnIndexOrThrow(statement2, "google_id")
                    val emailIndex = getColumnIndexOrThrow(statement2, "email")
                    val changePageTokenIndex = getColumnIndexOrThrow(statement2, "change_page_token")
                    val remoteGenerationIdIndex = getColumnIndexOrThrow(statement2, "remote_generation_id")
                    val pendingAutoBackupResumeIndex =
                        getColumnIndexOrThrow(statement2, "pending_auto_backup_resume")
                    val pendingAutoRestoreResumeIndex =
                        getColumnIndexOrThrow(statement2, "pending_auto_restore_resume")
                    val pendingManualBackupResumeIndex =
                        getColumnIndexOrThrow(statement2, "pending_manual_backup_resume")
                    val pendingManualRestoreResumeIndex =
                        getColumnIndexOrThrow(statement2, "pending_manual_restore_resume")
                    val pendingManualBulkRestoreResumeIndex =
                        getColumnIndexOrThrow(statement2, "pending_manual_bulk_restore_resume")
                    val lastBackupAtIndex = getColumnIndexOrThrow(statement2, "last_backup_at")
                    val lastRestoreAtIndex = getColumnIndexOrThrow(statement2, "last_restore_at")
                    val lastSeenAtIndex = getColumnIndexOrThrow(statement2, "last_seen_at")
                    val updatedAtIndex = getColumnIndexOrThrow(statement2, "updated_at")
                    val rs1Index = getColumnIndexOrThrow(statement2, "rs_1")
                    val rs2Index = getColumnIndexOrThrow(statement2, "rs_2")
                    val rs3Index = getColumnIndexOrThrow(statement2, "rs_3")
                    val rs4Index = getColumnIndexOrThrow(statement2, "rs_4")
                    val rs5Index = getColumnIndexOrThrow(statement2, "rs_5")
                    val rl1Index = getColumnIndexOrThrow(statement2, "rl_1")
                    val rl2Index = getColumnIndexOrThrow(statement2, "rl_2")
                    val rl3Index = getColumnIndexOrThrow(statement2, "rl_3")
                    val rl4Index = getColumnIndexOrThrow(statement2, "rl_4")
                    val rl5Index = getColumnIndexOrThrow(statement2, "rl_5")
                    // step returns false when no row matched, which gives a null result rather
                    // than an exception.
                    if (statement2.step()) {
                        // Each pending_*_resume column is read as a number and becomes true for
                        // any non-zero value, so 2 gives true and 0 gives false. Timestamps and
                        // rl_ columns stay Long, and the argument order must match the SyncAccount
                        // constructor.
                        accountEntity = SyncAccount(
                            statement2.getText(googleIdIndex),
                            statement2.getText(emailIndex),
                            statement2.getText(changePageTokenIndex),
                            statement2.getText(remoteGenerationIdIndex),
                            statement2.getLong(pendingAutoBackupResumeIndex).toInt() != 0,
                            statement2.getLong(pendingAutoRestoreResumeIndex).toInt() != 0,
                            statement2.getLong(pendingManualBackupResumeIndex).toInt() != 0,
                            statement2.getLong(pendingManualRestoreResumeIndex).toInt() != 0,
                            statement2.getLong(pendingManualBulkRestoreResumeIndex).toInt() != 0,
                            statement2.getLong(lastBackupAtIndex),
                            statement2.getLong(lastRestoreAtIndex),
                            statement2.getLong(lastSeenAtIndex),
                            statement2.getLong(updatedAtIndex),
                            statement2.getText(rs1Index),
                            statement2.getText(rs2Index),
                            statement2.getText(rs3Index),
                            statement2.getText(rs4Index),
                            statement2.getText(rs5Index),
                            statement2.getLong(rl1Index),
                            statement2.getLong(rl2Index),
                            statement2.getLong(rl3Index),
                            statement2.getLong(rl4Index),
                            statement2.getLong(rl5Index)
                        )
                    } else {
                        accountEntity = null
                    }
                } finally {
                    // The finally block closes the statement when a row is found, when none is
                    // found, and when a column lookup or read throws.
                    statement2.close()
                }
                return accountEntity
            }
        }
    }
}
