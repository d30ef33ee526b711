/*
 * Handles a third set of click and predicate actions: invoke casts target and p by kind and runs
 * that branch. Branches open the camera options popup, share the current image, toggle and lazily
 * build the batch filter list, go back, cancel the camera permission dialog, save a signature on
 * the IO dispatcher, and check and then send feedback. Kind 4 returns a Boolean comparing a map
 * entry with a folder, and kind 6 returns whatever Up.b returns. All other branches return Unit.
 */
package app.click

import android.os.Handler
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import analytics.EventLogger
import app.callbacks4.MultiActionRunnable
import app.sync.manifest.Folder
import app.ui.dialog.CameraPermissionDialog
import app.util4.AnalyticsLogger
import app.util4.sendFeedbackEmail
import com.inmobi.media.Mj
import com.inmobi.media.Up
import document.CaptureMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncBackupActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraPanelView
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiFileListActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.file.batch.BatchEditAiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.file.batch.BatchEditFilterListAdapter
import pdf.scanner.scannerapp.free.pdfscanner.process.sign.SignatureActivity
import pdf.scanner.scannerapp.free.pdfscanner.produce.feedback.FeedbackActivity

class ViewEventHandler(@JvmField val target: Any?, @JvmField val kind: Int) : (Any?) -> Any {
    override fun invoke(p: Any?): Any = when (kind) {
        0 -> {
            val panel = target as CameraPanelView
            val anchor = panel.topOptionMoreIV
            // The panel is handed over wrapped in a CameraViewRef. The click is logged only
            // outside tool capture modes.
            // Any open scanning tip is closed first, then the options menu opens at the more button.
            panel.replaceView(panel.bottomTipView)
            RotationPopup(panel.context, anchor, panel.orientationDegree, CameraViewRef(panel))
            // The more-options event is logged only for plain document capture, not the tool modes.
            if (panel.currentState.captureMode == CaptureMode.NORMAL_DOC) {
                EventLogger.log("camera", "camera_more_click")
            }
            Unit
        }
        1 -> {
            val activity = target as AiFileListActivity
            val aiDocument = activity.document
            val file = activity.getCurrentItem()
            if (aiDocument != null && file != null) {
                // Sharing needs both the document and a current file, and it then shares a list
                // holding just that one file.
                activity.shareHelper.initDocuments(aiDocument, arrayListOf(file))
            }
            AnalyticsLogger.logShare("share_click_from_img_detail")
            Unit
        }
        2 -> {
            val activity = target as BatchEditAiDocumentActivity
            if (activity.filterRecyclerView.visibility == View.VISIBLE) {
                activity.filterRecyclerView.visibility = View.GONE
            } else {
                activity.filterRecyclerView.visibility = View.VISIBLE
                // The adapter is built only the first time the list is shown and reused
                // afterwards; it starts from the document's first file, or null.
                if (activity.filterAdapter == null) {
                    activity.filterAdapter = BatchEditFilterListAdapter(
                        activity,
                        activity.currentDocument?.aiFileList?.firstOrNull(),
                        activity
                    )
                    activity.filterRecyclerView.layoutManager =
                        LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                    activity.filterRecyclerView.adapter = activity.filterAdapter
                }
            }
            // Button state and text color read visibility after the toggle, so they follow the new
            // state.
            activity.filterButton.isSelected = activity.filterRecyclerView.visibility == View.VISIBLE
            activity.filterText.setTextColor(
                if (activity.filterRecyclerView.visibility == View.VISIBLE) activity.selectedColor
                else activity.normalColor
            )
            EventLogger.log("batch_edit", "batch_edit_filter_click")
            Unit
        }
        3 -> {
            (target as SyncBackupActivity).onBackPressed()
            Unit
        }
        // True when the map lacks the folder's uuid or holds an entry not equal to p; false only
        // when the stored entry equals the folder.
        4 -> (target as Map<*, *>)[(p as Folder).uuid] != p
        5 -> {
            EventLogger.log("permissions", "camera_dialog_cancel")
            val dialog = target as CameraPermissionDialog
            // The dialog closes before the optional callback is told of the cancel.
            dialog.dismiss()
            val callback = dialog.callback
            if (callback != null) {
                callback.activity.onPermissionCancelled()
            }
            Unit
        }
        6 -> Up.b(target as View, p as Mj)
        7 -> {
            val activity = target as SignatureActivity
            if (activity.signature != null) {
                // The activity is itself the coroutine scope, and the save runs on Dispatchers.IO
                // only when a signature exists; the click is logged either way.
                activity.launch(Dispatchers.IO) { activity.saveSignature() }
            }
            AnalyticsLogger.logSignature("signature_done_click")
            Unit
        }
        else -> {
            val activity = target as FeedbackActivity
            val selectedTypes = activity.selectedIndices
            // An incomplete form shows the warning and posts a follow-up action after 100 ms only
            // when no type is selected; otherwise nothing is shown.
            if (!activity.isSubmittable()) {
                if (selectedTypes.isEmpty()) {
                    activity.llTypeUnselectedWarning.visibility = View.VISIBLE
                    Handler().postDelayed(MultiActionRunnable(activity, 2), 100L)
                }
            } else {
                // The body is the trimmed text, three newlines, then "Tag:" and the joined tags;
                // e.g. " blurry " becomes "blurry\n\n\nTag:" followed by the tags.
                sendFeedbackEmail(
                    activity,
                    activity.etFeedbackContent.text.toString().trim() + "\n\n\n" + "Tag:" + activity.joinSelectedTags(),
                    activity.photoUris,
                    activity.joinSelectedTags()
                )
                if (activity.problemType == 2) {
                    // A missing "eft" extra is concatenated as the text "null".
                    AnalyticsLogger.logScanAsk("scan_ask_done_" + activity.intent.getStringExtra("eft"))
                }
                AnalyticsLogger.logFeedback("feedback_submit_" + activity.feedbackTag)
                for (index in selectedTypes) {
                    val typeNames = activity.problemTags
                    // Indices past the end of problemTags are skipped; each valid index logs two
                    // events.
                    if (typeNames.size > index) {
                        AnalyticsLogger.logFeedback("feedback_submit_" + activity.feedbackTag + "_" + typeNames[index])
                        AnalyticsLogger.logFeedback("feedback_" + activity.feedbackTag + "_" + typeNames[index])
                    }
                }
            }
            Unit
        }
    }
}
