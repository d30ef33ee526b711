/*
 * Ends a capture session and sends the captured pages on according to the document type's action
 * type. It turns the flash off, schedules an InitCallback, then suspends in waitForJobs; a false
 * result shows the AI loading dialog and stops. Create, add and retake-from-processing store a
 * Runnable in pendingAction and run it at once only if the activity is resumed. Two other document
 * types, picked by ordinal, either queue a crop load for a cached file or move a file into the
 * retake slot and finish with result 316. Every action type except the two retake types ends by
 * logging scan analytics.
 */
package app.click

import app.cachefile.CacheFileHelper
import app.data.AppSettings
import app.data.FileDataRepo
import app.init.InitCallback
import analytics.EventLogger
import app.schedule.Scheduler
import app.util4.AnalyticsLogger
import document.ActionType
import document.CaptureMode
import kotlin.jvm.internal.Ref
import java.io.File

suspend fun CameraActivityLogic.processPendingPages() {
    val activity = activity
    // --- 结束拍照，开始处理图片 ---
    // 关闭闪光灯
    activity.panelView.flashIsOn = false
    Scheduler.schedule(31, InitCallback(activity))
    // 等待操作完成
    val waitFlag = activity.thisLogic.waitForJobs(
        FinishOperatorCallback(activity),
        true
    )
    // A false flag means the jobs are still running, so the dialog is shown and the rest of the
    // method is skipped.
    if (!waitFlag) {
        activity.showAiLoadingDialog()
    }
    if (!waitFlag) return
    val size: Int
    when (documentType.actionType) {
        ActionType.CREATE_NEW -> {
            // stays null in OCR mode
            val biscpFlag = Ref.ObjectRef<Boolean?>()
            if ((documentType.captureMode != CaptureMode.OCR)) {
                size = CacheFileHelper.getInstance(activity).currentDocument?.aiFileList?.size ?: 0
                // True only with more than one page and the setting on; e.g. 3 pages with it
                // enabled gives true, while 1 page gives false even when enabled.
                biscpFlag.element = size > 1 && AppSettings.getInstance(activity).isBiscpEnabled()
            }
            // Auto crop runs between showing and dismissing the dialog only when the flag is true
            // and a second setting is also on; a null flag (OCR mode) skips it.
            if (biscpFlag.element == true && AppSettings.getInstance(activity).isBsacdEnabled()) {
                activity.showAiLoadingDialog()
                processingAutoCrop()
                activity.dismissLoadingDialog()
            }
            // The id defaults to 0 when the launching intent lacks the extra.
            val pfId = activity.intent.getLongExtra("el_pfi", 0)
            // 准备等待操作完成后启动裁剪界面
            pendingAction = CropLaunchRunnable(this, pfId, biscpFlag)
            // 动作需要在Activity在前台时执行，如果Activity不在前台，就等恢复后再执行
            if (activity.isResumed) {
                pendingAction?.run()
            }
        }

        ActionType.ADD_NEW -> {
            // stays null in OCR mode
            val biscpFlag = Ref.ObjectRef<Boolean?>()
            if ((documentType.captureMode != CaptureMode.OCR)) {
                size = CacheFileHelper.getInstance(activity).currentDocument?.aiFileList?.size ?: 0
                biscpFlag.element = size > 1 && AppSettings.getInstance(activity).isBiscpEnabled()
            }
            if (biscpFlag.element == true && AppSettings.getInstance(activity).isBsacdEnabled()) {
                activity.showAiLoadingDialog()
                processingAutoCrop()
                activity.dismissLoadingDialog()
            }
            // This branch differs from CREATE_NEW only in the intent key it reads and in launching
            // through CropLaunchRunnable2.
            val adId = activity.intent.getLongExtra("el_adi", 0)
            // 准备等待操作完成后启动裁剪界面
            pendingAction = CropLaunchRunnable2(this, adId, biscpFlag)
            // 动作需要在Activity在前台时执行，如果Activity不在前台，就等恢复后再执行
            if (activity.isResumed) {
                pendingAction?.run()
            }
        }

        ActionType.RETAKE_FROM_PROCESSING -> {
            // Both ids default to 0 when missing, and this path does no page count check or auto
            // crop.
            val adId = activity.intent.getLongExtra("el_adi", 0)
            val aiFileId = activity.intent.getLongExtra("el_afi", 0)
            // 准备等待操作完成后启动裁剪界面
            pendingAction = CropSaveTask(this, adId, aiFileId)
            // 动作需要在Activity在前台时执行，如果Activity不在前台，就等恢复后再执行
            if (activity.isResumed) {
                pendingAction?.run()
            }
        }

        // the remaining action types are told apart by the document type
        else -> when (documentType.ordinal) {
            // The crop load is queued only when the es_afrp extra is present and a cached file
            // exists at that path; otherwise nothing is queued.
            13 -> {
                val afrp = activity.intent.getStringExtra("es_afrp")
                if (afrp != null) {
                    val aiFile = CacheFileHelper.getInstance(activity).findAiFileByPath(afrp)
                    if (aiFile != null) {
                        // 准备等待操作完成后启动裁剪界面
                        pendingAction = CropLoadTask(this, aiFile)
                        // 动作需要在Activity在前台时执行，如果Activity不在前台，就等恢复后再执行
                        if (activity.isResumed) {
                            pendingAction?.run()
                        }
                    }
                }
            }

            12 -> {
                val afrp = activity.intent.getStringExtra("es_afrp")
                if (afrp != null) {
                    val originalFile = CacheFileHelper.getInstance(activity).findAiFileByPath(afrp)
                    val targetFile = CacheFileHelper.getInstance(activity).getOrCreateRetakeFile()
                    val rawImageFile = File(
                        CacheFileHelper.getInstance(activity).getOrCreateRetakeFile()
                            .getRawImagePath(activity)
                    )
                    // The move needs both the original file found by path and the retake's raw
                    // image on disk.
                    if (originalFile != null && rawImageFile.exists()) {
                        FileDataRepo.getInstance(activity).moveFile(
                            activity,
                            originalFile,
                            targetFile
                        )
                    }
                }
                // The result is set and the activity finishes whether or not the move happened,
                // even when the path extra is missing.
                activity.setResult(316)
                activity.finish()
            }
        }
    }

    if (documentType.actionType != ActionType.RETAKE_FROM_PROCESSING
        && documentType.actionType != ActionType.RETAKE_FROM_RESULT
    ) {
        AnalyticsLogger.instance.logCameraMode("scan_pre_total")
        val captureModeStr = if (documentType.captureMode == CaptureMode.OCR) "ocr" else "docs"
        val pages = CacheFileHelper.getInstance(activity).currentDocument?.aiFileList?.size ?: 0
        // e.g. OCR mode with 2 pages logs scan_pre_ocr_camera_batch; docs mode with 1 page logs
        // scan_pre_docs_camera_single.
        val batchStr = if (pages > 1) "batch" else "single"
        AnalyticsLogger.instance.logCameraMode("scan_pre_${captureModeStr}_camera_${batchStr}")
        // Uses the same page count test as the batch label, so this event fires exactly when
        // "batch" is logged.
        if ((CacheFileHelper.getInstance(activity).currentDocument?.aiFileList?.size ?: 0) > 1) {
            EventLogger.logEvent("multicrop_ask", "multi_page_show")
        }
    }
}
