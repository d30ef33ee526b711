/*
 * Routes one callback object to one of ten click behaviours across the crop, sync restore, OCR,
 * PDF preview, result, path dialog and home screens. The branch is picked by actionId, and target
 * is cast to the type that branch expects. The host builds an instance with a fixed target and id,
 * then calls it like a function; a target of the wrong type for its id throws ClassCastException.
 * Most branches start an activity, log analytics and return Unit. Id 5 instead works as a
 * predicate over a map entry, and id 7 returns whatever Hd_2.e gives back.
 */
package app.crop.detect

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import analytics.EventLogger
import app.melbeno.sync.HomeFragment
import app.cachefile.CacheFileHelper
import app.data.FileDataRepo
import app.dialog.PathSaveDialog
import app.pdfpreview.SpacingDecoration
import app.sync.manifest.Folder
import app.ui2.BaseActivity
import app.util4.AnalyticsLogger
import com.inmobi.ads.InMobiNative
import com.inmobi.media.Hd_2
import document.AiDocumentType
import document.CaptureMode
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncRestoreActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.crop.CropActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.ocr.OCRActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.ocr.SelectOCRLanActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.PDFPreviewActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.result.ResultActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.sign.AddSignatureActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.sign.SignatureAdapter
import restore.ResetAndRefreshAction
import restore.RestoreListFragment
import restore.WatermarkLambda

class ClickActionHandler(
    val target: Any,
    val actionId: Int
) : (Any?) -> Any? {

    /**
     * p1 is read only by ids 5 and 7; every other branch ignores it and returns Unit.
     */
    override fun invoke(p1: Any?): Any? {
        when (actionId) {
            0 -> {
                val activity = target as CropActivity
                EventLogger.logEvent("crop", "crop_retake_click")
                // The retake cache is cleared even when there is no current page; in that case the
                // log and this clearing are all that happen.
                CacheFileHelper.getInstance(activity).clearRetakeFile(activity)
                val currentPage = activity.getCurrentPage()
                if (currentPage != null) {
                    val type = AiDocumentType.TYPE_RETAKE_CACHE_FROM_CROP
                    val originType = activity.originDocumentType
                    val index = activity.currentIndex
                    val intent = Intent(activity, CameraActivity::class.java)
                    intent.putExtra("ei_ft", type.code)
                    // The original type and page index are sent only together; without an original
                    // type the camera gets just the retake type and the page path.
                    if (originType != null) {
                        intent.putExtra("ei_oft", originType.code)
                        intent.putExtra("ei_oai_o", index)
                    }
                    intent.putExtra("es_afrp", currentPage.relativePath)
                    // Request code 112 is what CropActivity receives with the camera result, and
                    // the zero transitions turn off the switch animation.
                    activity.startActivityForResult(intent, 112)
                    activity.overridePendingTransition(0, 0)
                }
                return Unit
            }
            1 -> {
                val activity = target as SyncRestoreActivity
                activity.switchTab(RestoreListFragment.TabType.RESTORABLE, false)
                return Unit
            }
            2 -> {
                AnalyticsLogger.logSync("restore_refresh_click")
                val fragment = target as RestoreListFragment
                // When the fragment's activity is not a BaseActivity, or is null, the click only
                // logs the event.
                val activity = fragment.activity as? BaseActivity
                if (activity != null) {
                    // State and mode are read before the state is set to LOADING, so
                    // ResetAndRefreshAction gets the values from before this click; the
                    // manual-refresh flag is set before either call.
                    val rt = fragment.currentState
                    val cb = fragment.currentMode
                    fragment.isManualRefresh = true
                    fragment.updateState(RestoreListFragment.RestoreCallback.LOADING)
                    fragment.startRestore(
                        activity, ResetAndRefreshAction(fragment, cb, rt), WatermarkLambda(
                            fragment, 0
                        )
                    )
                }
                return Unit
            }
            3 -> {
                val activity = target as OCRActivity
                val langNames = activity.getLanguageNames()
                val intent = Intent(activity, SelectOCRLanActivity::class.java)
                intent.putExtra("ei_ft", 2)
                intent.putStringArrayListExtra("esl_olc", langNames)
                activity.startActivityForResult(intent, 101)
                return Unit
            }
            4 -> {
                val activity = target as PDFPreviewActivity
                val signaturePics = FileDataRepo.getInstance(activity).listSignPics(activity)
                // With no saved signature the signature editor opens for result 21201, but the
                // picker panel below is still set up, with an empty list.
                if (signaturePics.isEmpty()) {
                    val sf = activity.getSignFrom()
                    val intent = Intent(activity, AddSignatureActivity::class.java)
                    intent.putExtra("ee_frs", sf)
                    activity.startActivityForResult(intent, 21201)
                }
                val recyclerView = activity.getPdfRecycler()
                recyclerView.setInterceptTouchEvent(true)
                activity.signListLayout.value.setVisibility(View.VISIBLE)
                activity.signTopBar.value.setVisibility(View.VISIBLE)
                // Orientation 0 is LinearLayoutManager.HORIZONTAL, so signatures appear as a
                // sideways strip.
                activity.getSignRecycler().setLayoutManager(LinearLayoutManager(activity, 0, false))
                activity.getSignRecycler().addItemDecoration(SpacingDecoration())
                val adapter = SignatureAdapter(
                    activity, FileDataRepo.getInstance(activity).listSignPics(activity), activity
                )
                activity.getSignRecycler().setAdapter(adapter)
                val list = FileDataRepo.getInstance(activity).listSignPics(activity)
                if (list.isNotEmpty()) {
                    val recycler = activity.getSignRecycler()
                    // Posting defers the step to a later main-loop turn, after the adapter is
                    // attached.
                    // (Kind 1 of the merged app.filter.ui.DispatchRunnable, whose other kinds are InMobi internals:
                    // only the first signature is shown.)
                    recycler.post { activity.onSignatureSelected(list[0]) }
                }
                // The event suffix follows the sign source only when the preview was opened with
                // is_open_sign; for example source 3 gives signature_click_from_result, while an
                // unlisted source or a missing flag gives signature_click_from_pdf.
                if (activity.getIntent().getBooleanExtra("is_open_sign", false)) {
                    val sf = activity.getSignFrom()
                    val tag = when (sf) {
                        1 -> "img"
                        2 -> "tools"
                        3 -> "result"
                        4 -> "edit"
                        5 -> "pdfmore"
                        else -> "pdf"
                    }
                    val event = "signature_click_from_$tag"
                    AnalyticsLogger.logSignature(event)
                } else {
                    AnalyticsLogger.logSignature("signature_click_from_pdf")
                }
                EventLogger.logEvent("pdf_preview", "pdf_preview_sign_click")
                return Unit
            }
            5 -> {
                // Acts as a filter that is true only when the entry's value equals the folder's
                // uuid. A value that is not a String throws on the cast, while a null value is
                // compared without throwing.
                val entry = p1 as Map.Entry<*, *>
                return (entry.value as String?) == (target as Folder).uuid
            }
            6 -> {
                val activity = target as ResultActivity
                EventLogger.logEvent("result", "result_preview_click")
                val doc = activity.currentDoc
                // With no current document the preview is skipped, but the ID-card event below is
                // still logged whenever the capture mode is ID_CARD.
                if (doc != null) {
                    val docId = doc.docId
                    PDFPreviewActivity.Launcher.start(activity, docId, 0, 28)
                }
                if (activity.scanSettings.captureMode == CaptureMode.ID_CARD) {
                    AnalyticsLogger.logIdCard("IDCard_result_click_pdf_preview")
                }
                return Unit
            }
            7 -> {
                // Returns whatever Hd_2.e returns for this native ad.
                return Hd_2.e(target as Hd_2, p1 as InMobiNative)
            }
            8 -> {
                val dialog = target as PathSaveDialog
                // The listener hears about the path change before the dialog is dismissed.
                dialog.listener.onPathChange()
                EventLogger.logEvent("result", "path_save_click_ok")
                dialog.dismiss()
                return Unit
            }
            else -> {
                // Every id not matched above lands here, so for those ids target must be a
                // HomeFragment.
                val fragment = target as HomeFragment
                val adapter = fragment.adapter
                // Selection mode starts only when at least one item is already selected; with zero
                // selected the click does nothing.
                if (adapter.getSelectedCount() > 0) {
                    fragment.enterSelectionMode()
                    AnalyticsLogger.logShare("share_click_from_select_file")
                }
                return Unit
            }
        }
    }
}
