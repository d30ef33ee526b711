/*
 * Implements a one-argument function that dispatches on `kind`. Kind 0 repeats the details sheet's
 * rename action. Kind 1 reads restored-document rows for one google_id. Kind 2 tests whether a
 * document uuid is pending as missing. The remaining kinds drive the storage, merge and settings
 * UI. Kinds 1 and 2 return a result and the others return Unit; a target of the wrong type throws
 * ClassCastException.
 */
package app.details.menu

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import app.context.FeedbackHelper
import app.permission.MediaPermissions
import app.setting.sync.SettingFragment
import app.sync12.MergeSelectionDialog
import app.sync4.SyncRestoredDocument
import app.sync6.SourceAwareRemoteView
import app.ui.dialog.StorageDialog
import app.util4.AnalyticsLogger
import analytics.EventLogger

/**
 * Callback whose action is chosen by [kind]; [target] is the object it acts on.
 */
class MoreMenuDispatchHandler(
    val target: Any?,
    val kind: Int,
) : Function1<Any?, Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                // Same sheet setup as the rename button in ImageDetailsDialog. The fields are
                // assigned in a different order, which does not matter because the sheet is shown
                // only after all of them are set.
                val dialog = target as ImageDetailsDialog
                dialog.dismiss()
                val holder = DialogHolder(dialog)
                val aiFile = dialog.aiFile
                val aiDocument = dialog.aiDocument
                val sheet = NameInputSheet()
                sheet.suggestion = aiDocument
                sheet.picker = holder
                sheet.draft = aiFile
                aiDocument.aiFileList.forEach {
                    if (it.fileName.isNotEmpty()) {
                        sheet.recentNames.add(it.fileName.trim().toString())
                    }
                }
                sheet.showDialog(dialog.activity.supportFragmentManager)
                EventLogger.logEvent("img_details", "img_details_more_pagename")
            }
            // Rows come newest first by restored_at, and ties fall back to doc_uuid descending.
            // For example, rows (100, "a"), (200, "c") and (100, "b") come back as c, b, a. No
            // matching rows gives an empty list.
            1 -> return (p1 as SQLiteConnection).run {
                val stmt = prepare(
                    "SELECT * FROM sync_restored_document WHERE google_id = ? ORDER BY restored_at DESC, doc_uuid DESC"
                )
                try {
                    stmt.bindText(1, target as String)
                    val result = ArrayList<SyncRestoredDocument>()
                    // Column indices are resolved once before the loop. A column missing from the
                    // result set throws instead of returning -1.
                    val idx0 = getColumnIndexOrThrow(stmt, "google_id")
                    val idx1 = getColumnIndexOrThrow(stmt, "doc_uuid")
                    val idx2 = getColumnIndexOrThrow(stmt, "restored_at")
                    val idx3 = getColumnIndexOrThrow(stmt, "rs_1")
                    val idx4 = getColumnIndexOrThrow(stmt, "rs_2")
                    val idx5 = getColumnIndexOrThrow(stmt, "rs_3")
                    val idx6 = getColumnIndexOrThrow(stmt, "rs_4")
                    val idx7 = getColumnIndexOrThrow(stmt, "rs_5")
                    val idx8 = getColumnIndexOrThrow(stmt, "rl_1")
                    val idx9 = getColumnIndexOrThrow(stmt, "rl_2")
                    val idx10 = getColumnIndexOrThrow(stmt, "rl_3")
                    val idx11 = getColumnIndexOrThrow(stmt, "rl_4")
                    val idx12 = getColumnIndexOrThrow(stmt, "rl_5")
                    // `step()` returns false once past the last row, which ends the loop.
                    while (stmt.step()) {
                        result.add(
                            SyncRestoredDocument(
                                googleId = stmt.getText(idx0),
                                docUuid = stmt.getText(idx1),
                                restoredAt = stmt.getLong(idx2),
                                rs1 = stmt.getText(idx3),
                                rs2 = stmt.getText(idx4),
                                rs3 = stmt.getText(idx5),
                                rs4 = stmt.getText(idx6),
                                rs5 = stmt.getText(idx7),
                                rl1 = stmt.getLong(idx8),
                                rl2 = stmt.getLong(idx9),
                                rl3 = stmt.getLong(idx10),
                                rl4 = stmt.getLong(idx11),
                                rl5 = stmt.getLong(idx12),
                            ),
                        )
                    }
                    // The list is the value of the try block, and the statement is still closed in
                    // finally before it is returned.
                    result
                } finally {
                    stmt.close()
                }
            }
            2 -> {
                val docUuid = p1 as String
                // True if the uuid is listed as a missing document, or has missing pages recorded
                // against it.
                return (target as SourceAwareRemoteView).let { remote ->
                    remote.unconfirmedMissingDocUuids.contains(docUuid) ||
                        remote.unconfirmedMissingPageUuidsByDoc.containsKey(docUuid)
                }
            }
            3 -> {
                (target as StorageDialog).let { dialog ->
                    MediaPermissions.openAppSettings(dialog.activity, 0)
                    dialog.dismiss()
                }
            }
            4 -> {
                val dialog = target as MergeSelectionDialog
                dialog.listener.onSaveRequested(dialog.documents)
                dialog.dismiss()
            }
            else -> {
                (target as SettingFragment).getActivity()?.let { activity ->
                    FeedbackHelper.openFeedback(
                        activity,
                        4,
                        0,
                        null,
                        12,
                    )
                }
                AnalyticsLogger.logSettings("settings_feedback_click")
            }
        }
        return Unit
    }
}
