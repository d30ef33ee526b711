/*
 * Bundles eight actions behind one function object; the actionId given at construction chooses a
 * branch in invoke, which casts target (and for some branches p1) to the types that branch needs.
 * Values 0 to 6 are matched, and any other value is handled as a tap on the selection toggle in
 * the photo preview. Unlike the other branches, actionId 1 returns a list of rows read through the
 * SQLiteConnection passed as p1, and actionId 4 returns whatever its call yields; the rest return
 * Unit. A mismatched target or p1 type throws ClassCastException at the cast.
 */
package ai.document.actions

import android.content.Intent
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import note.NoteDialog
import app.setting.sync.DropdownPopup
import app.share.dialog.ShareTextBottomDialog
import app.sync4.SyncLocalOnlyDeletion
import app.util4.AnalyticsLogger as Analytics
import app.util4.isPdfEditorInstalled
import app.util4.openStoreListing
import app.util4.showSelectionToast
import com.inmobi.media.f3_2
import com.inmobi.media.xd_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.stream.e_2
import document.DocTypeMapper
import Sd.u_2
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.album.AlbumCache
import pdf.scanner.scannerapp.free.pdfscanner.process.album.detail.SelectedPhotoPreviewActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiFileListActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.file.note.AiDocumentNoteActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.result.ResultActivity

// Shared action router: actionId selects which action runs on target.
class ActivityActionRouter(
    @JvmField val target: Any?,
    @JvmField val actionId: Int
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {

        return when (actionId) {
            0 -> {
                val activity = target as AiFileListActivity

                val file = activity.getCurrentItem()
                if (file != null) {
                    // An item without a note opens the note editor for its fileId, using a custom
                    // open transition; an item that already has a note shows it in a dialog
                    // instead.
                    if (file.note.isEmpty()) {
                        activity.startActivity(
                            Intent(activity, AiDocumentNoteActivity::class.java).putExtra(
                                "e_fi",
                                file.fileId
                            )
                        )
                        activity.overridePendingTransition(
                            R.anim.common_activity_open_enter,
                            R.anim.common_activity_hold_exit
                        )
                    } else {
                        NoteDialog(activity, file).apply {
                            initContent()
                        }.show()
                    }
                }

                // Logged for every click, even when getCurrentItem returns null.
                Analytics.logEvent("img_details", "img_details_note_click")
                Unit
            }

            1 -> {
                val googleId = target as String
                val connection = p1 as SQLiteConnection

                // Rows come back oldest deleted_at first, with ties broken by item_type and then
                // item_uuid. For example, two rows deleted at the same instant with types "a" and
                // "b" appear with "a" first.
                val statement = connection.prepare(
                    "SELECT * FROM sync_local_only_deletion WHERE google_id = ? ORDER BY deleted_at ASC, item_type ASC, item_uuid ASC"
                )
                try {
                    statement.bindText(1, googleId)
                    // Each column index is looked up once before stepping; getColumnIndexOrThrow
                    // throws if the result set lacks the column, so a missing column fails here
                    // rather than at a read.
                    val pageResources2_google_id = getColumnIndexOrThrow(statement, "google_id")
                    val pageResources2_item_type = getColumnIndexOrThrow(statement, "item_type")
                    val pageResources2_item_uuid = getColumnIndexOrThrow(statement, "item_uuid")
                    val pageResources2_deleted_at = getColumnIndexOrThrow(statement, "deleted_at")
                    val pageResources2_rs_1 = getColumnIndexOrThrow(statement, "rs_1")
                    val pageResources2_rs_2 = getColumnIndexOrThrow(statement, "rs_2")
                    val pageResources2_rs_3 = getColumnIndexOrThrow(statement, "rs_3")
                    val pageResources2_rs_4 = getColumnIndexOrThrow(statement, "rs_4")
                    val pageResources2_rs_5 = getColumnIndexOrThrow(statement, "rs_5")
                    val pageResources2_rl_1 = getColumnIndexOrThrow(statement, "rl_1")
                    val pageResources2_rl_2 = getColumnIndexOrThrow(statement, "rl_2")
                    val pageResources2_rl_3 = getColumnIndexOrThrow(statement, "rl_3")
                    val pageResources2_rl_4 = getColumnIndexOrThrow(statement, "rl_4")
                    val pageResources2_rl_5 = getColumnIndexOrThrow(statement, "rl_5")
                    val pageResources = ArrayList<SyncLocalOnlyDeletion>()
                    // Each step advances to the next row and returns false after the last one, so
                    // no matching rows yields an empty list, not null.
                    while (statement.step()) {
                        // Values are passed positionally in constructor order: google_id,
                        // item_type, item_uuid and deleted_at, then the rs_1 to rs_5 text columns
                        // and the rl_1 to rl_5 long columns.
                        pageResources.add(
                            SyncLocalOnlyDeletion(
                                statement.getText(pageResources2_google_id),
                                statement.getText(pageResources2_item_type),
                                statement.getText(pageResources2_item_uuid),
                                statement.getLong(pageResources2_deleted_at),
                                statement.getText(pageResources2_rs_1),
                                statement.getText(pageResources2_rs_2),
                                statement.getText(pageResources2_rs_3),
                                statement.getText(pageResources2_rs_4),
                                statement.getText(pageResources2_rs_5),
                                statement.getLong(pageResources2_rl_1),
                                statement.getLong(pageResources2_rl_2),
                                statement.getLong(pageResources2_rl_3),
                                statement.getLong(pageResources2_rl_4),
                                statement.getLong(pageResources2_rl_5),
                            )
                        )
                    }
                    pageResources
                } finally {
                    // Runs whether reading finishes or throws; on success the list built above is
                    // still the branch's result.
                    statement.close()
                }
            }

            2 -> {
                // Both objects are cast and p1 is forwarded unchanged; the unchecked-cast warning
                // is suppressed because the type argument cannot be checked at runtime, and the
                // call's result is dropped in favour of Unit.
                @Suppress("UNCHECKED_CAST")
                (target as u_2<Any?>).l(p1 as e_2.a_2)
                Unit
            }

            3 -> {
                val activity = target as ResultActivity

                // Either the document is opened in the PDF editor with the argument 2, or the user
                // is sent to the store listing tagged "result"; the recommend click is logged in
                // both cases.
                if (activity.isPdfEditorInstalled()) {
                    ResultActivity.openInPdfEditor(activity, 2)
                } else {
                    activity.openStoreListing("result")
                }
                Analytics.logRecommendClick("result")
                Unit
            }

            4 -> {
                // The call's return value becomes invoke's result directly.
                xd_2.a(target as IntArray, p1 as f3_2)
            }

            5 -> {
                val shareTextBottomDialog = target as ShareTextBottomDialog
                shareTextBottomDialog.dismiss()
                Unit
            }


            6 -> {
                val popup = target as DropdownPopup

                popup.popupWindow.dismiss()
                Unit
            }

            else -> {
                val activity = target as SelectedPhotoPreviewActivity

                // The limit applies only when the tap would select (the icon is not yet selected)
                // and the document type is two-sided; deselecting is never blocked.
                if (activity.selectStateIV.isSelected.not() && DocTypeMapper.isTwoSided(activity.createType)) {
                    val limit = activity.createType.limit
                    // With a limit of 2 and two photos already selected, 2 >= 2, so a toast is
                    // shown and the method returns before anything is toggled or logged.
                    if (AlbumCache.getInstance().selectedPhotos.size >= limit) {
                        activity.showSelectionToast(limit)
                        return Unit
                    }
                }

                // The icon state is flipped before the photo is looked up, so updateUi and the
                // event below both see the new state.
                activity.selectStateIV.isSelected = !activity.selectStateIV.isSelected
                // A position at or beyond the list size gives no item; that skips the cache update
                // but still refreshes the thumbnail and the UI.
                val photoItem = if (activity.currentPosition >= activity.photoModels.size) {
                    null
                } else {
                    activity.photoModels[activity.currentPosition]
                }

                if (photoItem != null) {
                    // Adding or removing is decided by the item's own selected flag, not by the
                    // icon state just flipped.
                    if (!photoItem.selected) {
                        AlbumCache.getInstance().selectPhoto(photoItem)
                    } else {
                        AlbumCache.getInstance().removeSelectedPhoto(photoItem)
                    }

                }

                // Only the thumbnail at the current position is rebound.
                activity.photoThumbRCVAdapter.notifyItemChanged(activity.currentPosition)
                activity.updateUi()


                Analytics.logEvent(
                    "import",
                    if (activity.selectStateIV.isSelected) "imgview_select_click" else "imgview_unselect_click"
                )
                Unit
            }
        }
    }
}
