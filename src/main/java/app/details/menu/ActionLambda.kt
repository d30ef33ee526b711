/*
 * Runs one of seven unrelated actions from a single Function1 object. The constructor's kind picks
 * the branch in invoke, target is cast to the type that branch expects, and p carries the argument
 * for each call. Callers such as AiDocumentDialog pass an instance as a click handler, so kind and
 * target must agree or the cast throws ClassCastException. Six branches return Unit. Kind 2
 * instead reads SyncLegacyIdentity rows from a SQLiteConnection passed in as p and returns them.
 */
package app.details.menu

import android.content.Intent
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import app.ui.dialog.StorageImportDialog
import app.sync4.SyncLegacyIdentity
import pdf.scanner.scannerapp.free.pdfscanner.process.album.SelectPhotoFromAlbumActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.paper.SelectPaperSizeActivity
import pdf.scanner.scannerapp.free.pdfscanner.produce.feedback.TranslationPoorActivity
import app.permission.MediaPermissions
import app.setting.sync.SettingFragment
import analytics.EventLogger
import app.util4.AnalyticsLogger
import app.util4.sendFeedbackEmailWithDefaults

/** Shared lambda body; [kind] selects the action run against [target]. */
class ActionLambda(val target: Any, val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p: Any?): Any? {
        // Every value outside 0 to 5 goes to the else branch, which casts target to
        // SettingFragment.
        when (kind) {
            0 -> {
                val dialog = target as AiDocumentDialog
                // The listener is called with false before dismiss, so it runs while this sheet is
                // still showing.
                dialog.callback.onRename(false)
                dialog.dismiss()

                // The event is logged only after the callback and dismiss both return, so an
                // exception in either of them skips the log.
                EventLogger.logEvent("file_details", "file_details_more_rename")

                return Unit
            }
            1 -> {
                val activity = target as FilterActivity
                // The chosen size comes back through onActivityResult with request code 105.
                // SheetLambda kind 1 starts the same screen with the same code.
                activity.startActivityForResult(
                    Intent(activity, SelectPaperSizeActivity::class.java),
                    105
                )
                return Unit
            }
            2 -> {
                val googleId = target as String
                val connection = p as SQLiteConnection
                // The single placeholder is bound to googleId at position 1, and rows come back
                // ordered by item_type and then by path.
                val stmt = connection.prepare("SELECT * FROM sync_legacy_identity WHERE google_id = ? ORDER BY item_type, path")
                try {
                    stmt.bindText(1, googleId)
                    // Each column position is looked up by name once, before stepping.
                    // getColumnIndexOrThrow fails at once if the result lacks any of the seventeen
                    // columns.
                    val _columnIndexOfGoogleId = getColumnIndexOrThrow(stmt, "google_id")
                    val _columnIndexOfItemType = getColumnIndexOrThrow(stmt, "item_type")
                    val _columnIndexOfPath = getColumnIndexOrThrow(stmt, "path")
                    val _columnIndexOfBusinessUuid = getColumnIndexOrThrow(stmt, "business_uuid")
                    val _columnIndexOfParentBusinessUuid = getColumnIndexOrThrow(stmt, "parent_business_uuid")
                    val _columnIndexOfMoveHint = getColumnIndexOrThrow(stmt, "move_hint")
                    val _columnIndexOfContentHash = getColumnIndexOrThrow(stmt, "content_hash")
                    val _columnIndexOfRs1 = getColumnIndexOrThrow(stmt, "rs_1")
                    val _columnIndexOfRs2 = getColumnIndexOrThrow(stmt, "rs_2")
                    val _columnIndexOfRs3 = getColumnIndexOrThrow(stmt, "rs_3")
                    val _columnIndexOfRs4 = getColumnIndexOrThrow(stmt, "rs_4")
                    val _columnIndexOfRs5 = getColumnIndexOrThrow(stmt, "rs_5")
                    val _columnIndexOfRl1 = getColumnIndexOrThrow(stmt, "rl_1")
                    val _columnIndexOfRl2 = getColumnIndexOrThrow(stmt, "rl_2")
                    val _columnIndexOfRl3 = getColumnIndexOrThrow(stmt, "rl_3")
                    val _columnIndexOfRl4 = getColumnIndexOrThrow(stmt, "rl_4")
                    val _columnIndexOfRl5 = getColumnIndexOrThrow(stmt, "rl_5")
                    val result = mutableListOf<SyncLegacyIdentity>()
                    // step() returns false when no rows remain, so an account with no rows yields
                    // an empty list rather than null.
                    while (stmt.step()) {
                        val _tmpGoogleId: String
                        // Each text column is read with getText into a non-null String, and the
                        // rl_ columns further down are read with getLong.
                        _tmpGoogleId = stmt.getText(_columnIndexOfGoogleId)
                        val _tmpItemType: String
                        _tmpItemType = stmt.getText(_columnIndexOfItemType)
                        val _tmpPath: String
                        _tmpPath = stmt.getText(_columnIndexOfPath)
                        val _tmpBusinessUuid: String
                        _tmpBusinessUuid = stmt.getText(_columnIndexOfBusinessUuid)
                        val _tmpParentBusinessUuid: String
                        _tmpParentBusinessUuid = stmt.getText(_columnIndexOfParentBusinessUuid)
                        val _tmpMoveHint: String
                        _tmpMoveHint = stmt.getText(_columnIndexOfMoveHint)
                        val _tmpContentHash: String
                        _tmpContentHash = stmt.getText(_columnIndexOfContentHash)
                        val _tmpRs1: String
                        _tmpRs1 = stmt.getText(_columnIndexOfRs1)
                        val _tmpRs2: String
                        _tmpRs2 = stmt.getText(_columnIndexOfRs2)
                        val _tmpRs3: String
                        _tmpRs3 = stmt.getText(_columnIndexOfRs3)
                        val _tmpRs4: String
                        _tmpRs4 = stmt.getText(_columnIndexOfRs4)
                        val _tmpRs5: String
                        _tmpRs5 = stmt.getText(_columnIndexOfRs5)
                        val _tmpRl1: Long
                        _tmpRl1 = stmt.getLong(_columnIndexOfRl1)
                        val _tmpRl2: Long
                        _tmpRl2 = stmt.getLong(_columnIndexOfRl2)
                        val _tmpRl3: Long
                        _tmpRl3 = stmt.getLong(_columnIndexOfRl3)
                        val _tmpRl4: Long
                        _tmpRl4 = stmt.getLong(_columnIndexOfRl4)
                        val _tmpRl5: Long
                        _tmpRl5 = stmt.getLong(_columnIndexOfRl5)
                        // The argument order follows the column lookups: seven identity fields,
                        // then rs_1 to rs_5, then rl_1 to rl_5.
                        result.add(SyncLegacyIdentity(_tmpGoogleId,_tmpItemType,_tmpPath,_tmpBusinessUuid,_tmpParentBusinessUuid,_tmpMoveHint,_tmpContentHash,_tmpRs1,_tmpRs2,_tmpRs3,_tmpRs4,_tmpRs5,_tmpRl1,_tmpRl2,_tmpRl3,_tmpRl4,_tmpRl5))
                    }
                    return result
                } finally {
                    // close() is in finally, so the prepared statement is released both after the
                    // normal return and when a lookup or read throws.
                    stmt.close()
                }
            }
            3 -> {
                // The cancel event is logged first, so it is recorded even if the cast below
                // fails.
                EventLogger.logEvent("permissions", "storage_dialog_cancel_import")

                val dialog = target as StorageImportDialog
                dialog.dismiss()
                val listener = dialog.listener
                if (listener != null) {
                    // The listener's activity must be a SelectPhotoFromAlbumActivity, or this cast
                    // throws.
                    val activity = listener.activity as SelectPhotoFromAlbumActivity
                    // Level 0 finishes the album screen. Any other level leaves it open after the
                    // dialog closes.
                    if (MediaPermissions.getStoragePermissionLevel(activity) == 0)
                        activity.finish()
                }

                return Unit
            }
            4 -> {
                // p may be null, and then nothing happens. A non-null throwable is passed to
                // a(...) only when h() returns false.
                val it = p as Throwable?
                if (it != null) {
                    val channel = target as io.ktor.utils.io.a_2
                    val h = channel.h()
                    if (!h) {
                        channel.a(it)
                    }
                }
                return Unit
            }
            5 -> {
                val activity = target as TranslationPoorActivity
                // Both inputs are trimmed and put on two labelled lines. For example, "Hola " and
                // " Hi" give "Wrong translation: Hola\nCorrect translation: Hi". The value 12 is
                // passed along unchanged.
                sendFeedbackEmailWithDefaults(
                    activity,
                    "Wrong translation: " + activity.primaryInput.text.toString().trim() + "\nCorrect translation: " + activity.secondaryInput.text.toString().trim(),
                    12
                )
                // This event is logged after the email call returns.
                AnalyticsLogger.logSettings("translation_submit")
                return Unit
            }
            else -> {
                val safeContext = (target as SettingFragment).getActivity()
                // The activity starts only when getActivity() returns one, but the click event
                // below is logged either way.
                if (safeContext != null) {
                    safeContext.startActivity(Intent(safeContext, TranslationPoorActivity::class.java))
                }
                AnalyticsLogger.logSettings("settings_translation_click")
                return Unit
            }
        }
    }
}
