/*
 * Packages nine unrelated UI and database actions as one function object. The constructor fixes a
 * target and an actionId, and invoke casts target to the type the chosen branch expects and then
 * runs that branch. Values 0 to 7 are matched explicitly, and any other actionId falls through to
 * the selected-photo preview branch. A target of the wrong type for its actionId makes the cast
 * throw ClassCastException. Only actionId 1 reads p1, which must then be a SQLiteConnection, and
 * every branch returns Unit.
 */
package ai.document.actions

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import androidx.sqlite.SQLiteConnection
import app.sync12.SyncInfoDialog
import privacy.PrivacyDialogFragment
import app.share.dialog.ShareTextBottomDialog
import app.util4.AnalyticsLogger as Analytics
import app.util4.showCopiedToast
import document.DocTypeMapper
import java.io.File
import pdf.scanner.scannerapp.free.pdfscanner.process.album.detail.SelectedPhotoPreviewActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiFileListActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.ocr.OCRActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.result.ResultActivity
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugPrefs
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugSubscribeActivity

// Shared action handler: actionId selects which action runs on target.
class ActivityActionHandler(
    @JvmField val target: Any?,
    @JvmField val actionId: Int
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return when (actionId) {
            0 -> {
                val activity = target as AiFileListActivity

                val file = activity.getCurrentItem()
                if (file != null) {
                    // The OCR screen is opened only when the current item already has detected
                    // text; otherwise ocrAiFilePic is run on the item instead.
                    val ocrDetectText = file.ocrResult?.detectText
                    if (ocrDetectText != null) {
                        // The document id comes from currentFile, not from the item, and when it
                        // is null nothing is launched; 151 is the request code returned to
                        // onActivityResult.
                        activity.currentFile?.docId?.let {
                            activity.startActivityForResult(
                                Intent(activity, OCRActivity::class.java)
                                    .putExtra("ei_ft", 4)
                                    .putExtra("el_adi", it)
                                    .putExtra("el_afi", file.fileId), 151
                            )
                        }
                    } else {
                        activity.ocrAiFilePic(file)
                    }
                }
                // Logged on every click, including when there is no current item.
                Analytics.logEvent("img_details", "img_details_ocr_click")
                Unit
            }
            1 -> {
                val googleId = target as String
                val connection = p1 as SQLiteConnection

                // Removes every row for this google_id; when no row matches, the step still
                // completes and nothing changes.
                val statement = connection.prepare("DELETE FROM sync_local_only_deletion WHERE google_id = ?")
                // The finally block closes the prepared statement even when binding or executing
                // throws.
                try {
                    statement.bindText(1, googleId)
                    statement.step()
                } finally {
                    statement.close()
                }
                Unit
            }
            2 -> {
                val resultActivity = target as ResultActivity

                resultActivity.saveToGallery()

                val dt = resultActivity.docType

                // The save always runs first; the per-type event is logged only when both a doc
                // type and a short key for it exist.
                if (dt != null) {
                    val shortKey = DocTypeMapper.toShortKey(dt)
                    if (shortKey != null) {
                        Analytics.logAiTime("IDCard_result_save_$shortKey")
                    }
                }
                Unit
            }
            3 -> {

                val dialog = target as ShareTextBottomDialog
                val helper = dialog.shareTextHelper

                val text = helper.text
                // Without text nothing is copied and no toast is shown, yet the usage events are
                // still logged and the dialog is still dismissed.
                if (text != null) {
                    val context = helper.context
                    val clipboardManager = context.getSystemService("clipboard") as ClipboardManager
                    clipboardManager.setPrimaryClip(ClipData.newPlainText(context.getString(2131951680), text))
                    showCopiedToast(context)
                }

                Analytics.logToolsUse()
                helper.logShareEvent()

                dialog.dismiss()


                Analytics.logOcrExport("ocr_export_copytext")
                Unit
            }

            4 -> {
                val fragment = target as PrivacyDialogFragment
                // Refusing closes the main activity when the fragment holds one, then dismisses
                // with dismissAllowingStateLoss, which does not throw if the host state is already
                // saved.
                fragment.mainActivity?.finish()
                fragment.dismissAllowingStateLoss()
                Analytics.logEvent("privacy", "privacy_refuse")
                Unit
            }

            5 -> {
                val file = target as File
                // The Boolean from delete is discarded, so a failed delete or a missing file goes
                // unreported.
                file.delete()
                Unit
            }
            6 -> {
                val dialog = target as SyncInfoDialog

                dialog.dismissAllowingStateLoss()
                Unit
            }
            7 -> {
                val activity = target as DebugSubscribeActivity

                DebugPrefs.open(activity)
                Unit
            }

            else -> {
                val activity = target as SelectedPhotoPreviewActivity

                // The result code, finish and event run only when isFinishDisabled returns false;
                // otherwise the click does nothing, not even logging.
                activity.isFinishDisabled().takeIf { !(it) }?.let {
                    activity.setResult(1003)
                    activity.finish()


                    Analytics.logEvent("import", "imgview_import_click")
                }
                Unit
            }

        }
    }

}
