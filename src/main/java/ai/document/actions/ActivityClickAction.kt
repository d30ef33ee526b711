/*
 * Runs one of six activity, dialog or view actions, picked by the actionId fixed at construction.
 * invoke casts target, which is typed only as KeyEvent.Callback, to the class its branch needs,
 * ignores p1, and returns Unit. Values 0 to 4 are matched, and any other id is treated as the
 * photo preview's close action.
 */
package ai.document.actions

import android.view.KeyEvent
import android.view.View
import app.iap.IapRepo
import app.share.dialog.ShareTextBottomDialog
import app.util4.AnalyticsLogger as Analytics
import document.DocTypeMapper
import pdf.scanner.scannerapp.free.pdfscanner.process.album.detail.SelectedPhotoPreviewActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiFileListActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.result.ResultActivity
import pdf.scanner.scannerapp.free.pdfscanner.subscribe.RemoveAdActivity
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugSubscribeActivity

// Shared click handler: actionId selects which action runs on target.
class ActivityClickAction(
    @JvmField val target: KeyEvent.Callback,
    @JvmField val actionId: Int
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return when (actionId) {
            0 -> {
                val activity = target as AiFileListActivity

                activity.finish()
                Unit
            }
            1 -> {
                val resultActivity = target as ResultActivity

                // The share helper receives the document only when currentDoc is non-null, but the
                // share event is logged either way.
                resultActivity.currentDoc?.let { resultActivity.shareHelper.setDocument(it) }

                Analytics.logShare("share_click_from_result")
                val dt = resultActivity.docType

                // The per-type event needs both a doc type and a short key for it.
                if (dt != null) {
                    val shortKey = DocTypeMapper.toShortKey(dt)
                    if (shortKey != null) {
                        Analytics.logAiTime("IDCard_result_share_$shortKey")
                    }
                }
                Unit
            }

            2 -> {

                val dialog = target as ShareTextBottomDialog

                // Export starts before the dialog is dismissed, and the export event is logged
                // after the dismissal.
                dialog.shareTextHelper.clickExport()

                dialog.dismiss()


                Analytics.logOcrExport("export_text_file")
                Unit
            }

            3 -> {
                val activity = target as DebugSubscribeActivity
                // Non-premium users stay on the screen with nothing happening; premium users are
                // sent to the remove-ads screen and this activity finishes.
                if (IapRepo.getInstance(activity).isPremium()) {
                    RemoveAdActivity.RemoveAdLauncher.launch(activity)
                    activity.finish()
                }
                Unit
            }

            4 -> {
                val view = target as View
                // Toggles between VISIBLE and GONE; a view that is INVISIBLE becomes VISIBLE.
                view.visibility = if (view.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                Unit
            }
            else -> {
                val activity = target as SelectedPhotoPreviewActivity

                // Result code 1002 is set before finish so the caller receives it.
                activity.setResult(1002)

                activity.finish()
                Unit
            }
        }
    }
}
