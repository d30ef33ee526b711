/*
 * Runs one of six actions picked by the kind code fixed at construction and returns a value that
 * depends on the branch. Kind 1 is a database read that returns the sync_state rows for one Google
 * id as SyncState objects. Kind 3 is a predicate that returns whether a document's uuid is in a
 * set. The other kinds are click handlers for restore, closing the sort screen, the page
 * orientation popup and the ID card tool, and they return Unit. Owner and the argument are cast to
 * what each branch needs, so a mismatch throws.
 */
package app.actions

import android.content.Intent
import android.view.View
import androidx.sqlite.SQLiteConnection
import app.util4.AnalyticsLogger
import ui.home.HomeToolsFragment
import app.sync.manifest.Document
import app.sync4.SyncState
import document.AiDocumentType
import androidx.room.util.getColumnIndexOrThrow
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncHomeActivity
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncRestoreActivity
import pdf.scanner.scannerapp.free.pdfscanner.home.setting.SettingPDFActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.function.sort.SortAiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.setting.OrientationPopup
import app.setting.sync.PageOrientationListener
import app.data.AppSettings

class TaskHandler(private val owner: Any?, private val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(v: Any?): Any? {

        when (kind) {
            0 -> {
                v as View
                AnalyticsLogger.logSync("sync_restore_click")

                val activity = owner as SyncHomeActivity

                // While the activity reports it is busy, a toast is shown instead of opening the
                // restore screen. The click is logged either way, because logging runs first.
                if (activity.isBusy()) {
                    val message = activity.getString(2131952080)
                    FeatureFlags.showToast(message)
                    return Unit
                }

                val intent = Intent(activity, SyncRestoreActivity::class.java)
                activity.startActivity(intent)
            }
            1 -> {
                val queryGoogleId = owner as String
                val connection = v as SQLiteConnection
                // Owner is the Google id to match and the argument is an open connection. The
                // statement is closed in the finally block whether reading succeeds or throws.
                val bindArgs = connection.prepare("SELECT * FROM sync_state WHERE google_id = ?")

                val result = ArrayList<SyncState>()

                try {
                    // SQLite bind indices start at 1, so this fills the single placeholder.
                    bindArgs.bindText(1, queryGoogleId)

                    // Column indexes are resolved by name once, before stepping. A missing column
                    // therefore throws before any row is read, and the column order in the table
                    // does not matter.
                    val googleIdColumnIndex = getColumnIndexOrThrow(bindArgs, "google_id")
                    val typeColumnIndex = getColumnIndexOrThrow(bindArgs, "item_type")
                    val uuidColumnIndex = getColumnIndexOrThrow(bindArgs, "item_uuid")
                    val statusColumnIndex = getColumnIndexOrThrow(bindArgs, "status")
                    val dirtyColumnIndex = getColumnIndexOrThrow(bindArgs, "dirty")
                    val localUpdatedAtColumnIndex = getColumnIndexOrThrow(bindArgs, "local_edit_time")
                    val remoteUpdatedAtColumnIndex = getColumnIndexOrThrow(bindArgs, "remote_edit_time")
                    val lastErrorColumnIndex = getColumnIndexOrThrow(bindArgs, "message")
                    val nameColumnIndex = getColumnIndexOrThrow(bindArgs, "display_name")
                    val pageCountColumnIndex = getColumnIndexOrThrow(bindArgs, "page_count")
                    val deletedColumnIndex = getColumnIndexOrThrow(bindArgs, "locally_deleted")
                    val fileIdColumnIndex = getColumnIndexOrThrow(bindArgs, "cover_thumbnail_link")
                    val revisionColumnIndex = getColumnIndexOrThrow(bindArgs, "updated_at")
                    val bookmarksJsonColumnIndex = getColumnIndexOrThrow(bindArgs, "rs_1")
                    val metaJsonColumnIndex = getColumnIndexOrThrow(bindArgs, "rs_2")
                    val pdfPasswordColumnIndex = getColumnIndexOrThrow(bindArgs, "rs_3")
                    val f1ColumnIndex = getColumnIndexOrThrow(bindArgs, "rs_4")
                    val f2ColumnIndex = getColumnIndexOrThrow(bindArgs, "rs_5")
                    val g1ColumnIndex = getColumnIndexOrThrow(bindArgs, "rl_1")
                    val g2ColumnIndex = getColumnIndexOrThrow(bindArgs, "rl_2")
                    val g3ColumnIndex = getColumnIndexOrThrow(bindArgs, "rl_3")
                    val g4ColumnIndex = getColumnIndexOrThrow(bindArgs, "rl_4")
                    val g5ColumnIndex = getColumnIndexOrThrow(bindArgs, "rl_5")

                    // step returns true for each row and false once the rows run out, so no
                    // matching row yields an empty list rather than null.
                    while (bindArgs.step()) {

                        val googleId = bindArgs.getText(googleIdColumnIndex)
                        val type = bindArgs.getText(typeColumnIndex)
                        val uuid = bindArgs.getText(uuidColumnIndex)
                        val status = bindArgs.getText(statusColumnIndex)
                        // Integer flag columns become booleans: 0 is false and any other value,
                        // for example 2, is true.
                        val isDirty = bindArgs.getLong(dirtyColumnIndex).toInt() != 0
                        val localUpdatedAt = bindArgs.getLong(localUpdatedAtColumnIndex)
                        val remoteUpdatedAt = bindArgs.getLong(remoteUpdatedAtColumnIndex)
                        val lastError = bindArgs.getText(lastErrorColumnIndex)
                        val name = bindArgs.getText(nameColumnIndex)
                        // page_count is read as a Long and narrowed to Int, which keeps only the
                        // low 32 bits of larger values.
                        val pageCount = bindArgs.getLong(pageCountColumnIndex).toInt()
                        val isDeleted = bindArgs.getLong(deletedColumnIndex).toInt() != 0
                        val fileId = bindArgs.getText(fileIdColumnIndex)
                        val revision = bindArgs.getLong(revisionColumnIndex)
                        val bookmarksJson = bindArgs.getText(bookmarksJsonColumnIndex)
                        val metaJson = bindArgs.getText(metaJsonColumnIndex)
                        val pdfPassword = bindArgs.getText(pdfPasswordColumnIndex)
                        val f1 = bindArgs.getText(f1ColumnIndex)
                        val f2 = bindArgs.getText(f2ColumnIndex)
                        val g1 = bindArgs.getLong(g1ColumnIndex)
                        val g2 = bindArgs.getLong(g2ColumnIndex)
                        val g3 = bindArgs.getLong(g3ColumnIndex)
                        val g4 = bindArgs.getLong(g4ColumnIndex)
                        val g5 = bindArgs.getLong(g5ColumnIndex)

                        // Values go into SyncState by column whatever the local variable is
                        // called. For example, cover_thumbnail_link becomes coverThumbnailLink,
                        // updated_at becomes updatedAt and rs_1 becomes rs1.
                        result.add(
                            SyncState(
                                googleId = googleId,
                                itemType = type,
                                itemUuid = uuid,
                                status = status,
                                dirty = isDirty,
                                localEditTime = localUpdatedAt,
                                remoteEditTime = remoteUpdatedAt,
                                message = lastError,
                                displayName = name,
                                pageCount = pageCount,
                                locallyDeleted = isDeleted,
                                coverThumbnailLink = fileId,
                                updatedAt = revision,
                                rs1 = bookmarksJson,
                                rs2 = metaJson,
                                rs3 = pdfPassword,
                                rs4 = f1,
                                rs5 = f2,
                                rl1 = g1,
                                rl2 = g2,
                                rl3 = g3,
                                rl4 = g4,
                                rl5 = g5,
                            )
                        )
                    }

                    // The return happens inside try, so finally still closes the statement before
                    // the list reaches the caller.
                    return result


                } finally {
                    bindArgs.close()
                }
            }
            2 -> {
                v as View
                val activity = owner as SortAiDocumentActivity
                // The click only finishes the sort screen.
                activity.finish()
            }
            3 -> {
                val document = v as Document
                val uuid = document.uuid
                // Membership uses the uuid's equals and hashCode, and this branch returns the
                // Boolean directly instead of Unit.
                val l = owner as HashSet<*>
                return l.contains(uuid)
            }
            4 -> {
                v as View
                val activity = owner as SettingPDFActivity
                // The orientation indicator is marked selected before the popup is created. The
                // popup is anchored to the horizontal mode row and starts from the current
                // original mode setting.
                activity.ivPageOrientationState.isSelected = true
                val anchor = activity.findViewById<View>(R.id.ll_horizontal_mode)
                val current = AppSettings.getInstance(activity).getOriginalMode()
                val listener = PageOrientationListener(activity)
                OrientationPopup(activity, anchor, current, listener)
                AnalyticsLogger.logSettings("pdfdisplay_orientation")
            }
            else -> {
                v as View
                AnalyticsLogger.logTools("tools_click_idcard")
                val tool = AiDocumentType.ID_CARD
                val fragment = owner as HomeToolsFragment
                val activity = fragment.activity
                // The PDF tool launches only when the host is MainActivity. showAdIfReady runs
                // regardless, including when the fragment is detached and activity is null.
                if (activity is MainActivity) {
                    fragment.launchPdfTool(tool)
                }
                fragment.showAdIfReady()
            }
        }
        // Every click branch falls through to here and returns Unit.
        return Unit
    }
}
