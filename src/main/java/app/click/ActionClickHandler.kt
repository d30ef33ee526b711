/*
 * Dispatches a single-argument callback to one of nine UI actions, chosen by the constructor's
 * kind, and casts target to the screen, dialog or view that action expects. invoke requires a
 * non-null argument, handle picks the branch for kind 0 through 7, and any other value falls to
 * the album select-all toggle. Every branch returns Unit. Nothing is stored beyond target and
 * kind, so a mismatched pair only surfaces as a ClassCastException when the callback fires.
 */
package app.click

import app.util4.AnalyticsLogger
import android.content.Intent
import android.view.View
import app.cachefile.CacheFileHelper
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.h0_2
import document.AiDocumentType
import app.melbeno.sync.HomeFragment
import app.iap.IapRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import analytics.EventLogger
import note.NoteDialog
import app.ocr.OcrFailDialog
import pdf.scanner.scannerapp.free.pdfscanner.process.album.SelectPhotoFromAlbumActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraPanelView
import pdf.scanner.scannerapp.free.pdfscanner.process.file.note.NoteOptionsPopup
import pdf.scanner.scannerapp.free.pdfscanner.process.result.ResultActivity
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugSubscribeActivity
import app.share.dialog.SharePdfBottomDialog
import app.data.AppSettings2
import app.data.FileDataRepo

// Shared click callback; [kind] selects which action runs on [target].
class ActionClickHandler(
    val target: Any,
    val kind: Int
) : Function1<Any?, Any> {

    /**
     * Disables the finish button, notifies the panel listener if one is set, then logs the
     * camera-next event and possibly the first-scan event.
     */
    private fun onBatchFinishClick(it: Any) {
        val cameraPanelView = this.target as CameraPanelView
        // Disabled before the listener runs, so further taps stop reaching this handler while the
        // view stays disabled.
        cameraPanelView.batchFinishView.isEnabled = false
        val callback = cameraPanelView.listener
        if (callback != null) {
            callback.onNextClick()
        }
        AnalyticsLogger.logScanProcess("camera_next_cilck")
        val ctx = cameraPanelView.context
        // The first-scan event is skipped once point count exceeds 1. For example, a count of 2
        // returns here, while a count of 1 continues.
        if (AppSettings2.getInstance(ctx).getPointCount() > 1) {
            return
        }
        // Logged only when the root folder holds no AI documents and no melbeNo entries. For
        // example, point count 0 with both lists empty logs it.
        if (FileDataRepo.getInstance(ctx).rootFolder.aiDocumentList.isEmpty() && FileDataRepo.getInstance(ctx).rootFolder.melbeNoList.isEmpty()) {
            AnalyticsLogger.logFirstScanUv("new_camera_next_cilck")
        }
    }

    private fun onNoteOptionsClick(it: Any) {
        val noteDialog = this.target as NoteDialog
        // With no file the popup is not created. The clicked argument is cast to View and passed
        // to the popup along with the dialog.
        val aiFile = noteDialog.aiFile ?: return
        NoteOptionsPopup(noteDialog.activity, it as View, aiFile, noteDialog)
    }

    /**
     * Dismisses the dialog, clears the retake file, then restarts capture according to the owner's
     * flowType. The ocr_fail event is logged for every flowType, including values outside 1 to 5
     * that do nothing else.
     */
    private fun onOcrRetakeClick(it: Any) {
        val dialog = this.target as OcrFailDialog
        dialog.dismiss()
        val activity = dialog.owner
        val helper = CacheFileHelper.getInstance(activity)
        helper.clearRetakeFile(activity)
        when (activity.flowType) {
            1 -> {
                // Flow 1 sets result 311, starts the camera with the id from extra el_pai, and
                // finishes the owner.
                activity.setResult(311)
                CameraActivityLogic.CameraLauncher.startCamera(
                    activity,
                    activity.intent.getLongExtra("el_pai", 0L),
                    AiDocumentType.TYPE_RETAKE_FROM_FOLDER,
                    52
                )
                activity.finish()
            }
            2 -> {
                // Flow 2 differs from flow 1 by launching for result with request code 101 and the
                // el_adi id before finishing.
                activity.setResult(312)
                CameraActivityLogic.CameraLauncher.startCameraForResult(
                    activity,
                    101,
                    activity.intent.getLongExtra("el_adi", 0L),
                    AiDocumentType.TYPE_RETAKE_FROM_CAMERA_TO_EDIT_FILE,
                    8
                )
                activity.finish()
            }
            3 -> {
                // Flows 3 to 5 keep the owner open and start CameraActivity for result 101 with no
                // transition animation. They do nothing when ocrItem is null.
                val aiFile = activity.ocrItem
                if (aiFile != null) {
                    val intent = Intent(activity, CameraActivity::class.java)
                    // Flow 3 passes the literal type 8 and the file's relative path rather than
                    // folder and file ids.
                    intent.putExtra("ei_ft", 8)
                    intent.putExtra("es_afrp", aiFile.relativePath)
                    activity.startActivityForResult(intent, 101)
                    activity.overridePendingTransition(0, 0)
                }
            }
            4 -> {
                val aiFile = activity.ocrItem
                if (aiFile != null) {
                    val fileId = aiFile.fileId
                    val folderId = activity.intent.getLongExtra("el_adi", 0L)
                    val retakeType = AiDocumentType.TYPE_RETAKE_FROM_FILE_LIST
                    // The cache is cleared in addition to the retake file cleared above, before
                    // the camera starts.
                    CacheFileHelper.getInstance(activity).clearCache(activity)
                    val intent = Intent(activity, CameraActivity::class.java)
                    intent.putExtra("ei_ft", retakeType.code)
                    intent.putExtra("el_adi", folderId)
                    intent.putExtra("el_afi", fileId)
                    activity.startActivityForResult(intent, 101)
                    activity.overridePendingTransition(0, 0)
                }
            }
            // Performs exactly the same steps as flow 4.
            5 -> {
                val aiFile = activity.ocrItem
                if (aiFile != null) {
                    val fileId = aiFile.fileId
                    val folderId = activity.intent.getLongExtra("el_adi", 0L)
                    val retakeType = AiDocumentType.TYPE_RETAKE_FROM_FILE_LIST
                    CacheFileHelper.getInstance(activity).clearCache(activity)
                    val intent = Intent(activity, CameraActivity::class.java)
                    intent.putExtra("ei_ft", retakeType.code)
                    intent.putExtra("el_adi", folderId)
                    intent.putExtra("el_afi", fileId)
                    activity.startActivityForResult(intent, 101)
                    activity.overridePendingTransition(0, 0)
                }
            }
        }
        EventLogger.logEvent("ocr_fail", "ocr_fail_retake_click")
    }

    private fun onPlayStateChanged(it: Any) {
        // The argument must be a Boolean. It is written to holder's j value and passed to
        // d.setPlay. When m is non-null, its n flag is set to match before a() is called.
        val checked = it as Boolean
        val holder = this.target as h0_2
        holder.j.value = checked
        holder.d.setPlay(checked)
        val imageView = holder.m
        if (checked) {
            if (imageView != null) {
                imageView.n = true
                imageView.a()
            }
        } else if (imageView != null) {
            imageView.n = false
            imageView.a()
        }
    }

    private fun onSaveToGalleryClick(it: Any) {
        (this.target as ResultActivity).saveToGallery()
        // Logged after the save call returns.
        EventLogger.logEvent("result", "savetogallery_click")
    }

    private fun onShareJpgClick(it: Any) {
        val dialog = this.target as SharePdfBottomDialog
        val sharePdfHelper = dialog.sharePDFHelper
        // Sharing runs on the helper's scope on Main. The dialog is dismissed right after
        // launching, without waiting for the share.
        sharePdfHelper.scope.launch(Dispatchers.Main) {
            sharePdfHelper.sharePictures()
        }
        dialog.dismiss()
        AnalyticsLogger.logShare("share_jpg_click")
    }

    private fun onIntroCloseClick(it: Any) {
        val homeFragment = this.target as HomeFragment
        // The intro is dismissed before the first-time prompt is shown.
        homeFragment.onIntroDismissed()
        homeFragment.showFirstTimePrompt()
    }

    private fun onDebugPurchaseClick(it: Any) {
        val activity = this.target as DebugSubscribeActivity
        // Only a purchased state acts: it sets defaultPurchaseType to 1, calls onClose on each
        // registered purchase listener, and finishes. Otherwise the tap does nothing.
        if (IapRepo.getInstance(activity).isPurchased) {
            IapRepo.getInstance(activity).defaultPurchaseType = 1
            for (listener in IapRepo.getInstance(activity).purchaseListeners) {
                listener.onClose()
            }
            activity.finish()
        }
    }

    private fun onSelectAllTextClick(it: Any) {
        (this.target as SelectPhotoFromAlbumActivity).toggleSelectAll()
    }

    private fun handle(it: Any): Any? {
        // Kinds 0 to 7 map to their own action. Any other value, negatives included, runs the
        // select-all toggle.
        when (this.kind) {
            0 -> { onBatchFinishClick(it); return Unit }
            1 -> { onNoteOptionsClick(it); return Unit }
            2 -> { onOcrRetakeClick(it); return Unit }
            3 -> { onPlayStateChanged(it); return Unit }
            4 -> { onSaveToGalleryClick(it); return Unit }
            5 -> { onShareJpgClick(it); return Unit }
            6 -> { onIntroCloseClick(it); return Unit }
            7 -> { onDebugPurchaseClick(it); return Unit }
            else -> { onSelectAllTextClick(it); return Unit }
        }
    }

    override fun invoke(p1: Any?): Any {
        // A null argument throws NullPointerException at p1!!. The second !! cannot fail because
        // every branch returns Unit.
        return handle(p1!!)!!
    }
}
