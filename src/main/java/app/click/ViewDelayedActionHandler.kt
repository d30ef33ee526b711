/*
 * Handles further click and callback actions with one function type: invoke casts target and p
 * according to kind and runs one action, returning Unit in every branch. Branches show a popup,
 * delete the current file in a coroutine, open the watermark or add-signature screen for a result,
 * toggle cloud backup, run a parameterized SQL delete on a given connection, set a ValueState, or
 * flip a view's visibility. No state is shared between branches, so each call depends only on its
 * target, kind and argument.
 */
package app.click

import android.content.Intent
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.sqlite.SQLiteConnection
import analytics.EventLogger
import app.drive.dialog.SyncBackupDialog
import app.util2.ValueState
import app.util4.AnalyticsLogger
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncBackupActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraPanelView
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiFileListActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.file.batch.BatchEditAiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.mark.WatermarkActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.sign.AddSignatureActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.sign.SignatureActivity

class ViewDelayedActionHandler(@JvmField val target: Any?, @JvmField val kind: Int) : (Any?) -> Any {
    override fun invoke(p: Any?): Any = when (kind) {
        0 -> {
            val view = p as View
            // The popup is only constructed here; the instance is not kept.
            HelpPopup((target as CameraPanelView).context, view)
            EventLogger.log("privacy", "camera_privacy_click")
            Unit
        }
        1 -> {
            val activity = target as AiFileListActivity
            val file = activity.getCurrentItem()
            if (file != null) {
                // The delete runs in the activity's lifecycleScope, so it is cancelled with that
                // scope; the click is logged even with no current item.
                activity.lifecycleScope.launch { activity.deleteFile(file) }
            }
            EventLogger.log("img_details", "img_details_delete_click")
            Unit
        }
        2 -> {
            val activity = target as BatchEditAiDocumentActivity
            // The pages are refreshed when the screen comes back (onResume).
            activity.pendingRefresh = true
            val filterType = activity.fileAdapter.aiMode
            val intent = Intent(activity, WatermarkActivity::class.java)
            intent.putExtra("ei_ft", 3)
            // The filter name is sent only when the adapter has a mode; ei_ft and op_fs are always
            // set.
            if (filterType != null) {
                intent.putExtra("es_ft", filterType.name)
            }
            intent.putExtra("op_fs", 4)
            activity.startActivityForResult(intent, 212)
            AnalyticsLogger.logWatermark("wtmk_preview_click_from_edit")
            EventLogger.log("batch_edit", "batch_edit_anti_click")
            Unit
        }
        3 -> {
            val activity = target as SyncBackupActivity
            // With the switch already selected, a dialog is shown instead of changing the setting;
            // otherwise backup is turned on directly.
            if (activity.swCloudBackup.isSelected) {
                val dialog = SyncBackupDialog(activity, SyncBackupActivity.ActivityReference(activity))
                dialog.initContent()
                dialog.show()
            } else {
                activity.setCloudBackupEnabled(true)
            }
            Unit
        }
        4 -> {
            val googleId = target as String
            val connection = p as SQLiteConnection
            // The id is bound as parameter 1 instead of joined into the SQL text, and finally
            // closes the statement even if binding or stepping throws.
            val statement = connection.prepare("DELETE FROM sync_operation WHERE google_id = ?")
            try {
                statement.bindText(1, googleId)
                statement.step()
            } finally {
                statement.close()
            }
            Unit
        }
        5 -> {
            @Suppress("UNCHECKED_CAST")
            val state = target as ValueState<Any?>
            // Because the cast is unchecked, any p, null included, is stored as it is.
            state.value = p
            Unit
        }
        6 -> {
            val activity = target as SignatureActivity
            val intent = Intent(activity, AddSignatureActivity::class.java)
            intent.putExtra("ee_frs", 1)
            activity.startActivityForResult(intent, 21201)
            Unit
        }
        else -> {
            (target as View).apply { visibility = if (visibility == View.VISIBLE) View.GONE else View.VISIBLE }
            Unit
        }
    }
}
