/*
 * Implements a one-argument function that dispatches on `kind`. Kind 0 repeats the details sheet's
 * watermark action. Kinds 1 to 3 query sync data, compare documents and look up folders and return
 * results. The other kinds forward to dialogs, activities and callbacks and return Unit. `target`
 * and the argument must match the types each kind casts them to.
 */
package app.details.menu

import android.content.Intent
import androidx.sqlite.SQLiteConnection
import consent.PolicyLauncher
import app.permission.MediaPermissions
import app.setting.sync.SettingFragment
import app.sync.manifest.Document
import app.sync12.MergeSelectionDialog
import app.sync7.LocalRecordManager
import app.ui.dialog.StorageImportDialog
import app.util4.AnalyticsLogger
import com.moloco.sdk.internal.publisher.U_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.w0_2
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.mark.WatermarkActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.sign.SignatureActivity
import pdf.scanner.scannerapp.free.pdfscanner.produce.feedback.TranslationPoorActivity
import signature.SignatureItem
import analytics.EventLogger

/**
 * Callback whose action is chosen by [kind]; [target] is the object it acts on.
 */
class MoreMenuOptionHandler(
    val target: Any?,
    val kind: Int,
) : Function1<Any?, Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            // Same launch as the watermark button in ImageDetailsDialog: request code 151, and the
            // dialog is dismissed after the activity starts.
            0 -> {
                val dialog = target as ImageDetailsDialog
                val docId = dialog.aiDocument.docId
                val fileId = dialog.aiFile.fileId
                val activity = dialog.activity
                val intent = Intent(activity, WatermarkActivity::class.java)
                intent.putExtra("el_adi", docId)
                intent.putExtra("el_afi", fileId)
                intent.putExtra("ei_ft", 2)
                intent.putExtra("op_fs", 1)
                activity.startActivityForResult(intent, 151)
                dialog.dismiss()
                AnalyticsLogger.logWatermark("wtmk_preview_click_from_img")
                EventLogger.logEvent("img_details", "img_details_more_anti")
            }
            1 -> return (p1 as SQLiteConnection).run {
                // Returns the payload_json of "doc" snapshots for the google_id. Rows appear only
                // if that account exists with a non-empty change_page_token, so otherwise the list
                // is empty.
                val stmt = prepare(
                    "SELECT payload_json FROM sync_snapshot_meta WHERE google_id = ? AND item_type = ? AND EXISTS(SELECT 1 FROM sync_account WHERE google_id = ? AND change_page_token != '')"
                )
                try {
                    val entries = ArrayList<String>()
                    stmt.bindText(1, target as String)
                    stmt.bindText(2, "doc")
                    // The google_id is bound twice, once for the snapshot filter and once for the
                    // EXISTS subquery.
                    stmt.bindText(3, target as String)
                    while (stmt.step()) {
                        entries.add(stmt.getText(0))
                    }
                    entries
                } finally {
                    stmt.close()
                }
            }
            2 -> {
                val doc = p1 as Document
                // True when the map lacks the uuid (null never equals the document) or holds a
                // copy that is not equal to it; only an equal stored entry gives false.
                return (target as Map<String, Document>)[doc.uuid] != doc
            }
            3 -> {
                val targetUuid = p1 as String
                // Linear scan over every folder; the first folder with a matching uuid is
                // returned, or null when none matches.
                val iterator = (target as LocalRecordManager).database.getFolderDao().getAllFolders().iterator()
                while (iterator.hasNext()) {
                    val folder = iterator.next()
                    if (folder.folderUuid == targetUuid) return folder
                }
                return null
            }
            4 -> return Od.a_2((target as U_2).i.a())
            5 -> (target as w0_2).getAdShowListener()?.a(com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.e_2.a(p1 as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.d_2))
            6 -> {
                // The allow event is logged before the permission request, and the request event
                // after it, just before the dialog closes.
                EventLogger.logEvent("permissions", "storage_dialog_allow_import")
                (target as StorageImportDialog).let { dialog ->
                    MediaPermissions.requestMediaPermission(dialog.activity, dialog.mode)
                    EventLogger.logEvent("permissions", "storage_dialog_request_import")
                    dialog.dismiss()
                }
            }
            7 -> (target as SignatureActivity).toggleSelection(p1 as SignatureItem)
            8 -> (target as TranslationPoorActivity).onBackPressed()
            9 -> {
                val dialog = target as MergeSelectionDialog
                // Passes all selected documents to the merge callback, then closes the dialog.
                dialog.listener.onMergeRequested(dialog.documents)
                dialog.dismiss()
            }
            else -> {
                (target as SettingFragment).let { fragment ->
                    fragment.getActivity()?.let { ctx ->
                        PolicyLauncher.openPolicy(fragment.getResources().getColor(R.color.white), ctx)
                    }
                }
                // Logged whether or not the fragment is attached, even when the policy page did
                // not open.
                AnalyticsLogger.logSettings("settings_policy_click")
            }
        }
        return Unit
    }
}
