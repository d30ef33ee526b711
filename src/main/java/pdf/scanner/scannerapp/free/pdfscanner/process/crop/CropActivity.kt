/*
 * Runs the crop step of the scan flow: it loads the pages to crop from the cache according to the
 * "ei_ft" entry code, drops pages that have neither a raw image nor a processing picture, and
 * shows the rest in a ViewPager2 backed by a CropPageAdapter. Click handlers built with this
 * activity call back into its methods for paging, rotating, undo/redo, finishing the crop and
 * leaving, while AutoCropJob, BackupCheckTask and FinishCropTask run as coroutines on it. The
 * pages list, currentIndex and the undo state (undoStack, undoFlags, historyIndex) are shared by
 * all of them, and they are reset together when the page changes or a page is retaken. Each page's
 * points and its net rotation count are snapshotted once after loading, before any auto detection
 * or edit, so handleExit can tell whether anything changed. Screens opened with request code 112
 * report back through onActivityResult, which either forwards their result and finishes or resets
 * the current page after a retake.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.crop

import app.ellelor.MultiActionListener
import analytics.EventLogger
import app.ocr.BaseOCRActivity
import app.cachefile.CacheFileHelper
import app.click.ActionDispatcher
import app.click.CameraActivityLogic
import app.click.ClickActions
import app.editdata.CropData
import app.crop.detect.AdjustData
import app.crop.detect.AutoCropJob
import app.crop.detect.ClickActionHandler
import app.crop.detect.ClickRouter
import cropview.ConfirmClickListener
import app.crop.detect.CropAdjustCallback
import app.crop.detect.CropModeDialog
import app.crop.detect.CropPageAdapter
import app.crop.detect.BackupCheckTask
import app.crop.detect.DeferredBoundsListener
import app.crop.detect.FinishCropTask
import app.crop.detect.MultiClickHandler
import app.crop.detect.CreateRawPicJob
import app.crop.detect.PreviewBoundsListener
import cropview.PreviewClickHandler
import app.crop.detect.ViewClickListener
import app.clicklisteners.ConfirmDialog
import app.clicklisteners.DimmedDialog
import app.clicklisteners.CropGuideDialog
import app.clicklisteners.PageIndicatorBaseDialog
import app.clicklisteners.StoragePermissionDialog
import document.ActionType
import document.AiDocumentType
import document.CaptureMode
import document.DocTypeMapper
import vision.docedge.DetectDocEdgeHelper
import geometry.CoordinateWriter
import app.util4.AnalyticsLogger
import app.util4.CameraTakeHelper
import app.util4.setDefaultThrottledClickListener
import app.util4.setThrottledClickListener
import app.ui.callbacks.ActionClickListener
import app.ui.callbacks.ActionClickListener2
import app.ui.callbacks.ActivityClickListener
import app.log.ErrorLogger
import ai.file.model.AiFile
import app.language.AppPreferences
import app.ocr2.OcrResult
import restore2.CreateRestoreRepo
import app.data.AppSettings
import app.data.AppSettings2
import app.data.FileDataRepo
import app.ai.document.rotateAiDocumentExif
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.lottie.LottieAnimationView
import com.lib.detect.edge.MNNDetectEdgeNativeHelper
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import kotlin.math.abs
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.ocr.OCRActivity

/**
 * The SetTextI18n suppression covers the page counter, which is set from string templates such as
 * "1/3".
 */
@SuppressLint("SetTextI18n")
class CropActivity : BaseOCRActivity() {

    // ===== UI 控件 =====
    var hintTextView: AppCompatTextView? = null // tv_crop_hint
    var modeTextView: AppCompatTextView? = null // tv_crop_mode
    var modeIconView: AppCompatImageView? = null // iv_crop_mode
    var pageCounterView: AppCompatTextView? = null // tv_page_count
    var undoView: View? = null // tv_crop_left
    var redoView: View? = null // tv_crop_right
    var cropToolView: View? = null // tv_crop_tool
    var cropToolAltView: View? = null // tv_crop_tool2
    var nextStepView: View? = null // v_next_step

    var retakeView: View? = null // lv_take_btn  // 重新拍摄
    var confirmView: View? = null // lv_sure_btn  // 确认
    var rightActionView: View? = null // tv_right
    var backButtonView: View? = null

    var topBarView: View? = null // top_bar

    var bottomBarView: View? = null // bottom_bar
    var previewToggleView: View? = null // iv_view_all

    var prevPageView: View? = null // iv_previous_page // 上一页
    var nextPageView: View? = null // iv_next_page // 下一页
    var pager: ViewPager2? = null // vp_images
    var lottieView: LottieAnimationView? = null // view_lottie

    var processingDialog: PageIndicatorBaseDialog? = null
    var dimmedDialog: DimmedDialog? = null

    // ===== 页面内容 =====
    var pageAdapter: CropPageAdapter? = null
    /**
     * Position of the shown page in pages. onPageSelected keeps it in step with the pager, entry
     * 109 seeds it from "ei_dpo", and getCurrentPage yields null whenever it falls outside pages.
     */
    var currentIndex: Int = 0

    /**
     * Stays null for entry codes 108 and 109, so every check of docType is false for them and
     * those entries are told apart by entryType alone.
     */
    var docType: AiDocumentType? = null

    /** The type this crop was opened for, handed to the camera on a retake ("ei_oft"). */
    val originDocumentType: AiDocumentType? get() = docType

    /** The capture type, under the name the crop screen's click handlers read. */
    val documentType: AiDocumentType? get() = docType
    /**
     * Copy of "ei_farc", which the launchers fill with their request code; handleExit compares it
     * with 111 to decide whether leaving reopens the camera.
     */
    var farcCode: Int = 0
    /**
     * Set only through updateModeIcon; initHistory stores it in the first AdjustData of a page's
     * history.
     */
    var isAutoMode = false
    /**
     * When set, onDestroy releases the native session held by its detector and then clears that
     * reference.
     */
    var edgeDetector: DetectDocEdgeHelper? = null
    /**
     * The running auto-detection pass; each new pass cancels the previous one before it starts.
     */
    var autoSelectJob: Job? = null
    /**
     * handleExit reads it: while it is false, leaving clears every page's manual points, except
     * for entry 108.
     */
    var fromFilter: Boolean = false

    /**
     * Filled by initData from "ei_ep". It plays the Lottie entry animation, keeps the top bar
     * hidden in the single-page layout, and is passed on to FilterActivity.
     */
    var showEntryPreview = false
    /**
     * Null unless the intent carries "ei_ep_ab". It is passed to FilterActivity and, only when
     * non-null, to OCRActivity as "ei_io_ab".
     */
    var abTestFlag: Boolean? = null

    /**
     * Set by setupViewPager so that setup runs once. In multi-crop mode onCreate skips setup, and
     * so does the first onResume, because multiCropMode is still true then. The onResume that
     * follows the return from the next screen then sets the pager up.
     */
    var pagerReady = false
    var multiCropMode: Boolean = false

    /** ====== 撤销 / 重做栈 ====== */
    var undoStack = ArrayList<AdjustData>()
    /**
     * Undo state: undoStack holds point states, and historyIndex is the shown state (-1 until
     * initHistory runs). undoFlags holds the rotation, if any, that led into each state after the
     * first, so undoFlags[i - 1] belongs to undoStack[i]. Null marks a point edit; true and false
     * are the two rotation directions given to setCurrentChecked.
     */
    var undoFlags = ArrayList<Boolean?>()
    var historyIndex: Int = -1

    /**
     * onCreate replaces this list with the valid pages before the adapter is built; the adapter,
     * history, snapshot and exit code all index into it.
     */
    var pages = arrayListOf<AiFile>()

    /**
     * The raw "ei_ft" code. It is kept because codes 108 and 109 have no document type but still
     * select how pages load, which bars show and how leaving works.
     */
    var entryType: Int = AiDocumentType.TYPE_CREATE_NEW.code
    /**
     * Decides how a retake (result 316) resets the page and how getManualPageCount counts. It is
     * off for entry 108 and comes from the isBsacdEnabled setting for multi-page sets that are not
     * ID cards of at most two pages.
     */
    var autoDetectEnabled = true

    // 进入 CropActivity 时快照
    val pageSnapshots = HashMap<String, ArrayList<Float>>()

    // 每页操作次数（旋转）
    val pageCheckCounts = HashMap<String, Int>()

    // IOException 时关闭弹窗并弹出提示，其余异常继续抛出
    val exceptionHandler = CoroutineExceptionHandler { _, e ->
        if (e !is IOException) {
            throw e
        }
        // Reached only for IOException: both progress dialogs close and the storage dialog is
        // shown. This handler is attached only to the coroutine that startFinishCrop starts.
        dimmedDialog?.safeDismiss()
        processingDialog?.safeDismiss()
        StoragePermissionDialog.create(this).show()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_crop
    }

    /**
     * The steps are ordered: the entry type, the page list and the snapshots must exist before the
     * adapter, the crop mode choice and the listeners that read them. An empty or fully invalid
     * page list ends here through restoreOrFinish.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initStatusBar()

        // A missing "ei_ft" falls back to the create-new code.
        entryType = intent.getIntExtra("ei_ft", AiDocumentType.TYPE_CREATE_NEW.code)
        // 108、109 不对应文档类型
        if (entryType != 108 && entryType != 109) {
            docType = DocTypeMapper.fromCode(entryType)
        }

        farcCode = intent.getIntExtra("ei_farc", 0)

        val idType = docType
        // All four ID-card variants store the code that DocTypeMapper.normalize returns, both in
        // the idCardScanType setting and in the "pr_id_ysoc" preference.
        if (idType != null && (idType == AiDocumentType.ID_FRONT || idType == AiDocumentType.ID_BACK || idType == AiDocumentType.ID_FRONT_ADD || idType == AiDocumentType.ID_BACK_ADD)) {
            val prefs = AppSettings.getInstance(this)
            val type = DocTypeMapper.normalize(idType).code
            prefs.idCardScanType = type
            AppPreferences.getInstance(prefs.context).putInt("pr_id_ysoc", type, false)
        }


        pageCounterView = findViewById(R.id.tv_page_count)
        topBarView = findViewById(R.id.top_bar)
        previewToggleView = findViewById(R.id.iv_view_all)
        pager = findViewById(R.id.vp_images)
        nextStepView = findViewById(R.id.v_next_step)
        cropToolView = findViewById(R.id.tv_crop_tool)
        cropToolAltView = findViewById(R.id.tv_crop_tool2)
        undoView = findViewById(R.id.tv_crop_left)
        redoView = findViewById(R.id.tv_crop_right)
        retakeView = findViewById(R.id.lv_take_btn)
        confirmView = findViewById(R.id.lv_sure_btn)
        hintTextView = findViewById(R.id.tv_crop_hint)
        rightActionView = findViewById(R.id.tv_right)
        backButtonView = findViewById(2131362834)
        modeTextView =
            findViewById(R.id.tv_crop_mode)
        modeIconView =
            findViewById(R.id.iv_crop_mode)

        bottomBarView = findViewById(R.id.bottom_bar)
        prevPageView = findViewById(R.id.iv_previous_page)
        nextPageView = findViewById(R.id.iv_next_page)

        // 进入裁切页播放动画
        lottieView = findViewById(R.id.view_lottie)

        if (showEntryPreview) {
            lottieView?.visibility = View.VISIBLE
            lottieView?.playAnimation()
        } else {
            lottieView?.visibility = View.GONE
        }

        val settings = AppSettings.getInstance(this)
        settings.setCurrentStep(1)

        // When "eb_ismc" is true, the next screen is started straight away with request code 112,
        // and onCreate leaves pager setup to onResume.
        multiCropMode = intent.getBooleanExtra("eb_ismc", false)

        // In multi-crop mode, OCR waits for the pages to load. Create-new opens FilterActivity
        // with the id from "el_pfi" and add-new with the id from "el_adi", while a retake from the
        // file list passes both ids. The remaining retake entries and codes 108/109 set their
        // result code and finish without showing the crop screen.
        if (multiCropMode) {
            if (docType?.captureMode == CaptureMode.OCR) {
                // OCR starts once the pages below are loaded.
            } else if (docType?.actionType == ActionType.CREATE_NEW) {
                val pdfId = intent.getLongExtra("el_pfi", 0L)
                FilterActivity.startForPage(
                    this,
                    112,
                    pdfId,
                    docType!!,
                    showEntryPreview,
                    abTestFlag,
                    0
                )
            } else if (docType?.actionType == ActionType.ADD_NEW) {
                val pdfId = intent.getLongExtra("el_adi", 0L)
                val isHot = intent.getBooleanExtra("eb_ifr", false)
                FilterActivity.startForAiDocument(
                    this,
                    112,
                    pdfId,
                    isHot,
                    docType!!,
                    0
                )
            } else if (docType == AiDocumentType.TYPE_RETAKE_FROM_FILE_LIST) {
                val sourceAiId = intent.getLongExtra("el_adi", 0L)
                val targetAiId = intent.getLongExtra("el_afi", 0L)
                FilterActivity.startForAiFile(this, sourceAiId, targetAiId, docType!!)
            } else if (docType == AiDocumentType.TYPE_RETAKE_FROM_RESULT_OCR) {
                setResult(314)
                finish()
            } else if (docType == AiDocumentType.TYPE_RETAKE_CACHE_FROM_FILTER) {
                setResult(317)
                finish()
            } else if (entryType == 108) {
                setResult(318)
                finish()
            } else if (entryType == 109) {
                setResult(319)
                finish()
            }

        }

        // ===== 根据类型加载数据 =====
        when (docType) {
            // Entry 108 takes every resolved file of the current cached document. Entry 109 takes
            // the files named by the "esl_afrp" paths, in order, skipping any path the cache
            // cannot find.
            null -> {
                when (entryType) {
                    108 -> {
                        val doc = CacheFileHelper.getInstance(this).currentDocument
                        doc?.resolvedAiFiles?.let { pages.addAll(it) }
                    }
                    109 -> {
                        val ids = intent.getStringArrayListExtra("esl_afrp")
                        currentIndex = intent.getIntExtra("ei_dpo", 0)
                        if (!ids.isNullOrEmpty()) {
                            for (id in ids) {
                                val file =
                                    CacheFileHelper.getInstance(this).findAiFileByPath(id) ?: continue
                                pages.add(file)
                            }
                        }
                    }
                }
            }

            // The single retake file is used only when it has a raw image or a processing picture;
            // otherwise pages stays empty and the activity ends below.
            AiDocumentType.TYPE_RETAKE_CACHE_FROM_FILTER -> {
                val file =
                    CacheFileHelper.getInstance(this).getOrCreateRetakeFile()
                if (file.hasRawImage(this) || file.processingPicPath != null) {
                    pages.add(file)
                }
            }

            else -> {
                // Every other type crops all files of the current cached document.
                val doc =
                    CacheFileHelper.getInstance(this).currentDocument
                doc?.aiFileList?.let { pages.addAll(it) }
            }
        }

        // Each when logs at most one event, and the first matching branch wins, so a NORMAL_DOC or
        // OCR capture mode is logged ahead of the ID-card and passport type checks. Both blocks
        // may log for the same entry.
        docType?.let { type ->
            val action = type.actionType
            val mode = type.captureMode
            if (CameraTakeHelper.canSaveNewFile(this, action)) {
                when {
                    mode == CaptureMode.NORMAL_DOC -> EventLogger.log("docs_new_uv", "docs_new_crop_show")
                    mode == CaptureMode.OCR -> EventLogger.log("ocr_new_uv", "ocr_new_crop_show")
                    type == AiDocumentType.ID_FRONT -> EventLogger.log("id_new_uv", "id_new_crop_show")
                    type == AiDocumentType.ID_BACK -> EventLogger.log("id_new_uv", "id_new_crop_show")
                    type == AiDocumentType.PASSPORT -> EventLogger.log("passport_new_uv", "passport_new_crop_show")
                }
            }

            if (CameraTakeHelper.canSaveCameraTake(this, action)) {
                when {
                    mode == CaptureMode.NORMAL_DOC -> EventLogger.log("docs_uv", "docs_crop_show")
                    mode == CaptureMode.OCR -> EventLogger.log("ocr_uv", "ocr_crop_show")
                    type == AiDocumentType.ID_FRONT -> EventLogger.log("id_uv", "id_crop_show")
                    type == AiDocumentType.ID_BACK -> EventLogger.log("id_uv", "id_crop_show")
                    type == AiDocumentType.PASSPORT -> EventLogger.log("passport_uv", "passport_crop_show")
                }
            }
        }

        // Hands control to CreateRestoreRepo; the activity finishes itself only when
        // restoreOrFinish returns false.
        fun handleRestoreOrFinish() {
            if (!CreateRestoreRepo.getInstance().restoreOrFinish(this)) {
                finish()
            }
        }

        if (pages.isEmpty()) {
            handleRestoreOrFinish()
            return
        }
        val validPages = arrayListOf<AiFile>()

        // 缺少图片数据的页面
        val invalidPages = arrayListOf<AiFile>()

        // Sorts pages into valid ones (raw image or processing picture present) and invalid ones.
        // A page whose check throws is logged and lands in neither list, so it is dropped without
        // being deleted.
        for (i in pages.indices) {
            try {
                val aiFile =
                    pages.getOrNull(i) ?: continue

                if (!aiFile.hasRawImage(this) && aiFile.processingPicPath == null) {
                    invalidPages += aiFile
                } else {
                    validPages += aiFile
                }

            } catch (th: Throwable) {
                ErrorLogger.logError("cacui", th)
            }
        }

        // Invalid pages are deleted from the cache as well as left out of the list shown here.
        if (invalidPages.isNotEmpty()) {
            EventLogger.log("exception", "crop page save2")

            for (j in invalidPages.indices) {
                val bad = invalidPages.getOrNull(j) ?: continue
                CacheFileHelper
                    .getInstance(this)
                    .deleteAiFile(bad)
            }
        }

        if (validPages.isEmpty()) {
            handleRestoreOrFinish()
            return
        }

        // From here on, pages holds only valid pages, in their original order.
        pages = validPages

        // The OCR result comes back through updateAiFileInfo, which opens OCRActivity for the
        // current page.
        if (multiCropMode && docType?.captureMode == CaptureMode.OCR) {
            getCurrentPage()?.let { ocrAiFilePic(it) }
        }

        // ===== 裁切快照 =====
        snapshotPages()
        // The snapshots were taken just above, before auto detection or the adapter can change any
        // points, so isPageChanged measures against the state on entry.
        pageAdapter = CropPageAdapter(this, pages, this)

        // ===== Crop Mode 初始化逻辑 =====
        if (entryType == 108) {
            // Entry 108 turns auto detection off. Only its first page receives default manual
            // points, and only when that page has no crop yet.
            autoDetectEnabled = false
            if (!CropData.CropDataUtils.hasCrop(pages[0])) {
                CropData.CropDataUtils.setManualCropPoints(
                    pages[0], CropData.defaultPoints
                )
            }
        } else {
            // When any page already carries manual points, the points are kept: only item 0 is
            // refreshed and no detection runs.
            val hasCrop = pages.any { it.cropData?.manualCropPointList != null }
            if (!hasCrop) {
                if (pages.size > 1) {
                    // ID-card documents of at most two pages auto-detect every page; other
                    // multi-page sets follow the isBsacdEnabled setting.
                    if (docType?.captureMode == CaptureMode.ID_CARD && (docType?.pageCount
                            ?: 0) <= 2
                    ) {
                        startAutoSelectedJob()
                    } else {
                        val isCheck = AppSettings.getInstance(this).isBsacdEnabled()
                        autoDetectEnabled = isCheck

                        // CropModeDialog is shown only outside multi-crop mode, when the intent
                        // has no "eb_ia_ff" extra and "eb_ifr" is not true. If "eb_ifr" is true
                        // and detection is on, every page is auto-detected. Example: three pages,
                        // setting on, "eb_ifr" true leads to startAutoSelectedJob.
                        if (!multiCropMode && !intent.hasExtra("eb_ia_ff") && !intent.getBooleanExtra(
                                "eb_ifr", false
                            )
                        ) {
                            val dialog = CropModeDialog(this, this)
                            dialog.initContent()
                            dialog.show()
                        } else if (autoDetectEnabled && intent.getBooleanExtra("eb_ifr", false)) {
                            startAutoSelectedJob()
                        } else {
                            pageAdapter?.refreshItem(0)
                        }
                    }
                } else {
                    // A single page without points is auto-detected on the main thread, whatever
                    // autoDetectEnabled says.
                    launch(Dispatchers.Main) {
                        runAutoSelectStep(this@CropActivity, 0)
                    }
                }
            } else {
                pageAdapter?.refreshItem(0)
            }
        }

        // The first-scan event is logged only while the point count is at most 1 and the root
        // folder holds neither documents nor melbeNo entries.
        if (AppSettings2.getInstance(this).getPointCount() <= 1 && FileDataRepo.getInstance(this).rootFolder.aiDocumentList.isEmpty() && FileDataRepo.getInstance(
                this
            ).rootFolder.melbeNoList.isEmpty()
        ) {
            docType?.let { type ->
                DocTypeMapper.toSwitchKey(type)?.let {
                    AnalyticsLogger.logFirstScanUv("new_crop_show_$it")
                }
            }
        }


        // The flag is read once from "a_pb_uv_abt_c" (default true). When true, it is written back
        // as false both in memory and in preferences, so later entries read false.
        val appPreferences = AppSettings2.getInstance(this)
        if (appPreferences.uvAbTestFlag == null) {
            appPreferences.uvAbTestFlag =
                AppPreferences.getInstance(appPreferences.context).prefs.getBoolean("a_pb_uv_abt_c", true)
        }

        val isFirstPass = appPreferences.uvAbTestFlag ?: false
        if (isFirstPass) {
            val appPreferences2 = AppSettings2.getInstance(this)
            appPreferences2.uvAbTestFlag = false
            AppPreferences.getInstance(appPreferences2.context).putBoolean("a_pb_uv_abt_c", false)
        }

        /* -------------------- 事件 -------------------- */

        findViewById<View>(R.id.header_back_btn).setDefaultThrottledClickListener(
            ClickActionHandler(this, 0)
        )

        nextStepView?.let {
            it.setThrottledClickListener(600L, ActionDispatcher(this, 1))
        }

        // 底部页数逻辑
        if (pages.size > 1) {
            // The counter starts at "1/N" whatever currentIndex is; onPageSelected rewrites it
            // once the pager selects a page.
            pageCounterView?.visibility = View.VISIBLE
            updatePageArrows()
            pageCounterView?.text = "1/${pages.size}"
        } else {
            pageCounterView?.visibility = View.INVISIBLE
        }

        prevPageView?.setOnClickListener(ActionClickListener(this, 1))
        nextPageView?.setOnClickListener(ViewClickListener(this, 0))

        // undo / redo
        undoView?.setOnClickListener(ActivityClickListener(this, 1))
        // Redo steps forward only when a later state exists, then refreshes the enabled state of
        // both buttons.
        redoView?.setOnClickListener { if (historyIndex < undoStack.size - 1) stepHistory(false); updateNavButtons() }
        cropToolView?.setOnClickListener(ActionClickListener2(this, 1))
        cropToolAltView?.setOnClickListener(ActionClickListener2(this, 1))

        // ================= 底部按钮逻辑 =================
        val showRightAction = !(pages.size > 1 && entryType != 109 && entryType != 108)
        if (showRightAction) {
            // 单页或 108/109 入口：隐藏重拍，显示右侧按钮
            retakeView?.visibility = View.GONE
            rightActionView?.visibility = View.VISIBLE
            cropToolAltView?.visibility = View.VISIBLE
            cropToolView?.visibility = View.GONE
            bottomBarView?.visibility = View.GONE

            EventLogger.log("crop", "crop_right_show")

            rightActionView?.setOnClickListener(ActivityClickListener(this, 1))

        } else {
            // 多页：显示重拍
            rightActionView?.visibility = View.GONE
            cropToolAltView?.visibility = View.GONE
            cropToolView?.visibility = View.VISIBLE

            retakeView?.visibility = View.VISIBLE
            bottomBarView?.visibility = View.VISIBLE
            hintTextView?.text = getString(R.string.tap_shutter_to_capture)

            EventLogger.log("crop", "crop_retake_show")

            retakeView?.let {
                it.setThrottledClickListener(600L, MultiClickHandler(this, 0))
            }
        }
        // These entries override the visibilities chosen above: the top and bottom bars are
        // hidden, and the preview toggle shows only when there is more than one page.
        if (entryType == 108 ||
            docType == AiDocumentType.TYPE_RETAKE_CACHE_FROM_FILTER ||
            entryType == 109 ||
            docType == AiDocumentType.ID_BACK_ADD ||
            docType == AiDocumentType.ID_BACK
        ) {
            topBarView?.visibility = View.GONE
            previewToggleView?.visibility = if (pages.size > 1) View.VISIBLE else View.GONE
            bottomBarView?.visibility = View.GONE
        } else {
            // For all other entries, the preview toggle follows the multi-page layout, and the top
            // bar shows only in the single-page layout when no entry animation plays.
            previewToggleView?.visibility = if (!showRightAction) View.VISIBLE else View.GONE
            topBarView?.visibility =
                if (showRightAction && !showEntryPreview) View.VISIBLE else View.GONE
        }

        previewToggleView?.let {
            it.setThrottledClickListener(600L, PreviewClickHandler(this, 0))
        }

        topBarView?.let {
            it.setThrottledClickListener(600L, MultiActionListener(this, 1))
        }

        bottomBarView?.let {
            it.setThrottledClickListener(600L, ClickActions(this, 1))
        }

        confirmView?.setOnClickListener(ConfirmClickListener(this, 0))

        backButtonView?.setOnClickListener(ClickRouter(this, 0))

        if (!multiCropMode) {
            setupViewPager()
        }
    }

    /**
     * The native session is released through its model handle, and the reference is cleared so
     * this detector does not hold a released session.
     */
    override fun onDestroy() {
        super.onDestroy()
        val detector = edgeDetector
        if (detector != null) {
            val session = detector.detector
            if (session != null) {
                MNNDetectEdgeNativeHelper.releaseSession(session.modelHandle)
            }
            detector.detector = null
        }
    }

    /**
     * multiCropMode is cleared after the setup check, so only the first resume after a multi-crop
     * onCreate skips setupViewPager. Every resume re-enables the next-step view and rebinds all
     * pages.
     */
    override fun onResume() {
        super.onResume()

        if (!pagerReady && !multiCropMode) setupViewPager()

        multiCropMode = false
        nextStepView?.isEnabled = true

        pageAdapter?.notifyDataSetChanged()

        EventLogger.log("crop", "crop_show")
    }

    /**
     * Logs "test_crop_show_Y" or "test_crop_show_N" only when the intent has "ei_ep_ab".
     */
    override fun initData() {
        showEntryPreview = intent.getBooleanExtra("ei_ep", false)
        if (intent.hasExtra("ei_ep_ab")) {
            val flag = intent.getBooleanExtra("ei_ep_ab", false)
            abTestFlag = flag
            AnalyticsLogger.logTestNewUv("test_crop_show_" + if (flag) "Y" else "N")
        }
    }

    override fun initViews() {
        // The views are looked up in onCreate, once the entry type is known.
    }

    fun initStatusBar() {
        window.decorView.systemUiVisibility = 8208
        setStatusBarColor2(-1, true)
    }

    /**
     * Binds the adapter, works out the preview bounds, registers the page callback, moves to
     * currentIndex and starts CreateRawPicJob; pagerReady limits this to one run.
     */
    fun setupViewPager() {
        pagerReady = true

        // One page on each side of the shown one stays bound.
        pager?.offscreenPageLimit = 1

        pager?.adapter = pageAdapter

        // The preview bound is how far the pager's bottom reaches below the counter's top, clamped
        // at zero: a pager bottom of 1800 and a counter top of 1700 give 100, and a counter below
        // the pager gives 0. A hidden counter gives 0, and a pending layout defers the calculation
        // to a layout listener.
        pager?.let { vp ->
            pageCounterView?.let { tv ->
                if (tv.visibility != View.VISIBLE) {
                    pageAdapter?.updatePreviewBounds(0)
                } else if (!vp.isLaidOut || vp.isLayoutRequested) {
                    vp.addOnLayoutChangeListener(DeferredBoundsListener(tv, this))
                } else if (!tv.isLaidOut || tv.isLayoutRequested) {
                    tv.addOnLayoutChangeListener(PreviewBoundsListener(this, vp))
                } else {
                    val bottom =
                        (vp.bottom - tv.top).coerceAtLeast(0)
                    pageAdapter?.updatePreviewBounds(bottom)
                }
            }
        }

        pager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

            // Tracked so the arrows change only once scrolling has settled;
            // onPageScrollStateChanged updates them when the state reaches idle.
            private var scrollState: Int = ViewPager2.SCROLL_STATE_IDLE

            override fun onPageScrollStateChanged(state: Int) {
                scrollState = state
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    updatePageArrows()
                }
            }

            override fun onPageSelected(position: Int) {

                // Positions outside pages are ignored, and currentIndex stays unchanged.
                if (position >= pages.size || position < 0) return

                currentIndex = position
                pageCounterView?.text = "${position + 1}/${pages.size}"

                // Every selected page except the first is refreshed; the first is refreshed here
                // only for entry 108.
                if (entryType == 108 || position != 0) {
                    pageAdapter?.refreshItem(position)
                }

                // A page without cropData counts as auto mode; otherwise it is auto when its
                // manual points equal its auto points.
                val isAuto = if (pages[position].cropData != null) {
                    CropData.CropDataUtils.isManualSameAsAuto(pages[position])
                } else {
                    true  // 没有 cropData 的页面默认按自动处理
                }

                updateModeIcon(isAuto)
                // 翻页时清空撤销栈/重做栈
                historyIndex = -1
                undoStack = ArrayList()
                undoFlags = ArrayList()
                updateNavButtons()

                if (scrollState == ViewPager2.SCROLL_STATE_IDLE) {
                    updatePageArrows()
                }

                // From the second page on, the crop guide appears on every selection while the
                // cached "pb_iss_cd" preference (default true) stays true.
                if (position > 0) {
                    val prefs = AppSettings.getInstance(this@CropActivity)
                    if (prefs.showCropGuide == null) {
                        prefs.showCropGuide =
                            AppPreferences.getInstance(prefs.context).prefs.getBoolean("pb_iss_cd", true)
                    }
                    if (prefs.showCropGuide!!) {
                        CropGuideDialog()
                            .showDialog(supportFragmentManager)
                    }
                }

                // Each selection also starts BackupCheckTask.
                launchCropTask()
            }
        })

        // Opens at currentIndex without animation when it is in range; for example, "ei_dpo" 2
        // with five pages shows the third page. An out-of-range index is not applied.
        val size = pages.size
        val index = currentIndex
        if (index >= 0 && index < size) {
            pager?.setCurrentItem(index, false)
        }

        docType?.let { type ->
            DocTypeMapper.toShortKey(type)?.let {
                AnalyticsLogger.logIdCardEvent("IDCard_ScanMode_$it")
                AnalyticsLogger.logIdCardEvent("IDCard_crop_show_$it")
            }
        }

        // The crop_show scan event is skipped for entry 108, for a false "eb_ia_ff", for a missing
        // action type and for retake actions. The multicrop event depends only on the first two
        // conditions and on having more than one page.
        if (entryType != 108 && (!intent.hasExtra("eb_ia_ff") || intent.getBooleanExtra("eb_ia_ff", false))) {
            val action = docType?.actionType
            if (action != null && !DocTypeMapper.isRetake(action)) {
                AnalyticsLogger.logScanProcess(
                    "crop_show_" + if (docType?.captureMode == CaptureMode.OCR) "ocr" else "docs"
                )
            }
            if (pages.size > 1) {
                EventLogger.log("multicrop_ask", "multicrop_show")
            }
        }

        // CreateRawPicJob runs on the IO dispatcher and is not awaited; updateNavButtons runs
        // right after it starts.
        launch(Dispatchers.IO) {
            CreateRawPicJob(this@CropActivity).run()
        }
        updateNavButtons()
    }

    /**
     * Does nothing during a fake drag or on the last page.
     */
    fun goNextPage() {
        val vp = pager ?: return
        if (vp.isFakeDragging) return
        if (currentIndex < pages.size - 1) {
            pager?.setCurrentItem(currentIndex + 1)
        }
    }

    /**
     * Cancels any earlier pass, then works through the pages one at a time on the main thread: it
     * clears each page's manual points and waits for AutoCropJob on it. pages.size is checked at
     * every step, so a shorter list ends the loop. Errors while starting the pass are logged.
     */
    fun startAutoSelectedJob() {
        try {
            autoSelectJob?.cancel()
            autoSelectJob = launch(Dispatchers.Main) {
                val pageCount = pages.size
                for (i in 0 until pageCount) {
                    if (i >= pages.size) break
                    pages[i].cropData?.manualCropPointList = null
                    runAutoSelectStep(this@CropActivity, i)
                }
            }
        } catch (th: Throwable) {
            ErrorLogger.logError("caosias", th)
        }
    }

    /** Pushes the current page's stored points into its crop view before the crop is finished. */
    fun refreshPreview() {
        pageAdapter?.refreshItem(currentIndex)
    }

    /**
     * FinishCropTask runs on the main dispatcher with exceptionHandler, which turns an IOException
     * into the storage dialog.
     */
    fun startFinishCrop() {
        launch(Dispatchers.Main + exceptionHandler) {
            FinishCropTask(this@CropActivity).execute()
        }
    }

    /**
     * Drops any redo tail and appends a state. Example after initHistory (stack [S0], flags [],
     * index 0): pushHistory(true, S1) keeps [S0] and [], moves the index to 1, and leaves the
     * stack as [S0, S1] with flags [true]. A push after one undo, at index 1 of [S0, S1, S2],
     * first cuts the stack to [S0, S1] and the flags to [f1].
     */
    fun pushHistory(isChecked: Boolean?, data: AdjustData) {
        val end = historyIndex + 1
        if (end <= undoStack.size && end >= 0) {
            undoStack = ArrayList(undoStack.subList(0, historyIndex + 1))
        }
        val flagEnd = historyIndex
        if (flagEnd <= undoFlags.size && flagEnd >= 0) {
            undoFlags = ArrayList(undoFlags.subList(0, historyIndex))
        }
        historyIndex++
        undoStack.add(data)
        undoFlags.add(isChecked)
        updateNavButtons()
    }

    /**
     * Undo needs a state before the current one, and redo needs one after it; disabled buttons are
     * dimmed to half alpha. With three states, index 1 enables both buttons, index 2 only undo,
     * and index 0 only redo.
     */
    fun updateNavButtons() {
        val canUndo = historyIndex > 0 && undoStack.size > 0
        undoView?.isEnabled = canUndo
        undoView?.alpha = if (canUndo) 1.0f else 0.5f

        val canRedo = historyIndex < undoStack.size - 1 && undoStack.size > 0
        redoView?.isEnabled = canRedo
        redoView?.alpha = if (canRedo) 1.0f else 0.5f
    }

    /**
     * Starts a history lazily, only while historyIndex is -1: the first state is the current
     * page's crop points with isAutoMode, and there are no flags yet.
     */
    fun initHistory() {
        if (historyIndex == -1) {
            historyIndex = 0
            val currentPage = getCurrentPage()
            if (currentPage != null) {
                val list = ArrayList(CropData.CropDataUtils.getCropPoints(currentPage))
                undoStack = arrayListOf(AdjustData(list, isAutoMode))
            }
            undoFlags = arrayListOf()
        }
    }

    /**
     * Keeps the net rotation per page path in pageCheckCounts: +1 for true and -1 for false, so
     * three true and one false leave 2. A null page is ignored.
     */
    fun adjustCheckCount(
        page: AiFile?,
        isChecked: Boolean
    ) {
        if (page == null) return
        val key = page.relativePath
        val current = pageCheckCounts[key] ?: 0
        // isChecked=true +1 ，false -1
        pageCheckCounts[key] = current + if (isChecked) 1 else -1
    }

    /**
     * Rotates the current page: it records the count, rotates the page's EXIF in the same
     * direction, rotates the adapter item, then starts BackupCheckTask.
     */
    fun setCurrentChecked(isChecked: Boolean) {
        adjustCheckCount(getCurrentPage(), isChecked)
        getCurrentPage()?.let { rotateAiDocumentExif(it, this, isChecked, true) }
        pageAdapter?.rotateItem(currentIndex, isChecked)
        launchCropTask()
    }

    /**
     * The previous and next arrows show only where a neighbouring page exists; a single page hides
     * both.
     */
    fun updatePageArrows() {
        if (pages.size > 1) {
            pageCounterView?.visibility = View.VISIBLE
            prevPageView?.visibility =
                if (currentIndex > 0) View.VISIBLE else View.GONE
            nextPageView?.visibility =
                if (currentIndex < pages.size - 1) View.VISIBLE else View.GONE
        } else {
            prevPageView?.visibility = View.GONE
            nextPageView?.visibility = View.GONE
        }
    }

    /**
     * Returns the Job of BackupCheckTask, which runs on the IO dispatcher.
     */
    fun launchCropTask(): Job {
        return launch(Dispatchers.IO) {
            BackupCheckTask(this@CropActivity).execute()
        }
    }

    fun getCurrentPage(): AiFile? {
        return if (currentIndex in pages.indices) pages[currentIndex] else null
    }

    // 统计未按当前模式裁切的页数
    fun getManualPageCount(): Int {
        var count = 0
        // With auto detection on, it counts pages that have no auto points; otherwise, it counts
        // pages whose manual points differ from their auto points. Example: three pages, one of
        // them without auto points, detection on, gives 1.
        if (autoDetectEnabled) {
            for (page in pages) {
                if (page.cropData?.autoCropPointList == null) {
                    count++
                }
            }
            return count
        }
        for (page in pages) {
            if (!CropData.CropDataUtils.isManualSameAsAuto(page)) {
                count++
            }
        }
        return count
    }

    /**
     * Only request code 112 is handled. Results 310 to 315 and 317 are passed on unchanged and end
     * this screen; result 316 resets the current page, which has been retaken.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 112) {
            when (resultCode) {
                310, 311, 312, 313, 314, 315, 317 -> {
                    setResult(resultCode)
                    finish()
                }

                // 重置裁切
                316 -> {
                    // The retaken page has a new photo: its old points belong to the old one.
                    getCurrentPage()?.cropData = null

                    // With detection on, a new pass runs on the current page first and then on
                    // every other page in order. With it off, the current page gets the default
                    // manual points.
                    if (autoDetectEnabled) {
                        try {
                            autoSelectJob?.cancel()
                            autoSelectJob = launch(Dispatchers.Main) {

                                // 先处理当前页
                                runAutoSelectStep(this@CropActivity, currentIndex)

                                // 再处理其他页，跳过当前页
                                val pageCount = pages.size
                                for (i in 0 until pageCount) {
                                    if (i != currentIndex) {
                                        runAutoSelectStep(this@CropActivity, i)
                                    }
                                }

                            }
                        } catch (th: Throwable) {
                            ErrorLogger.logError("caoar", th)
                        }
                    } else {
                        val page = getCurrentPage()
                        if (page != null) {
                            CropData.CropDataUtils.setManualCropPoints(
                                page, CropData.defaultPoints
                            )
                        }
                    }
                    // Only the current item is redrawn, and only when the adapter has that
                    // position.
                    val adapter = pageAdapter
                    if (adapter != null) {
                        val targetPos = currentIndex
                        if (targetPos >= 0 && targetPos < adapter.itemCount) {
                            adapter.notifyItemChanged(targetPos)
                        }
                    }
                    // History and buttons are reset just as on a page change, and then
                    // BackupCheckTask runs.
                    historyIndex = -1
                    undoStack = arrayListOf()
                    undoFlags = arrayListOf()
                    updateNavButtons()

                    launchCropTask()
                }
            }
        }
    }

    /**
     * Moves historyIndex one step and replays that state. A rotation flag turns the step into a
     * rotation: undo inverts the flag of the state being left (undoFlags[new index]), and redo
     * uses the flag of the state being entered (undoFlags[new index - 1]). Example with stack [S0,
     * S1] and flags [true]: undo from 1 rotates with false, and redo from 0 rotates with true. A
     * rotation returns early when rotateItem gives a non-null result; otherwise CropAdjustCallback
     * applies the state's points. Exceptions are logged.
     */
    fun stepHistory(undo: Boolean) {
        try {
            if (!undo) historyIndex++ else historyIndex--

            val data = undoStack[historyIndex]
            val isChecked = when {
                undo -> undoFlags[historyIndex]?.not()
                else -> undoFlags[historyIndex - 1]
            }

            if (isChecked != null) {
                adjustCheckCount(getCurrentPage(), isChecked)
                getCurrentPage()?.let { rotateAiDocumentExif(it, this, isChecked, true) }
                if (pageAdapter?.rotateItem(currentIndex, isChecked) != null) {
                    return
                }
            }

            val aiFile = getCurrentPage()
            val applyCrop = CropAdjustCallback(this)
            if (aiFile != null) {
                applyCrop(aiFile, data)
            }
        } catch (th: Exception) {
            ErrorLogger.logError("ciautor", th)
        }
    }

    /**
     * Records each page's points on entry, as copies keyed by relative path, preferring manual
     * points, then auto points, then the defaults. It also zeroes each page's rotation count;
     * isPageChanged compares against these values.
     */
    fun snapshotPages() {
        pageSnapshots.clear()
        pageCheckCounts.clear()

        pages.forEach {
            pageSnapshots[it.relativePath] = ArrayList(
                it.cropData?.manualCropPointList
                    ?: it.cropData?.autoCropPointList
                    ?: CropData.defaultPoints
            )

            pageCheckCounts[it.relativePath] = 0
        }
    }

    /**
     * OCR, retakes from a result, ID-card documents of at most two pages and the cached retake ask
     * for confirmation first. Entry 109 returns 319 when any page's points moved or its net
     * rotation is not a multiple of four. Four right turns leave 0, while one left turn leaves -1,
     * and -1 % 4 is -1, so it counts as changed.
     */
    fun handleExit() {
        val type = docType
        if (type?.captureMode == CaptureMode.OCR ||
            type?.actionType == ActionType.RETAKE_FROM_RESULT ||
            (type?.captureMode == CaptureMode.ID_CARD && (type?.pageCount
                ?: 0) <= 2) || type == AiDocumentType.TYPE_RETAKE_CACHE_FROM_FILTER
        ) {
            showExitConfirmDialog()
            return
        }

        if (entryType == 109) {
            val changed = pages.any { page ->
                isPageChanged(page) || (pageCheckCounts[page.relativePath] ?: 0) % 4 != 0
            }

            if (changed) setResult(319)
            finish()
            return
        }

        // Outside the filter flow and entry 108, manual points are dropped before leaving.
        if (!fromFilter && entryType != 108) {
            pages.forEach { it.cropData?.manualCropPointList = null }
        }

        when (docType) {

            // The camera is reopened only when "eb_ifr" is true or farcCode is 111. It is started
            // with request code 112, after which this activity finishes.
            AiDocumentType.TYPE_CREATE_NEW, AiDocumentType.ID_FRONT -> {
                if (!intent.getBooleanExtra("eb_ifr", false) && farcCode != 111) {
                    finish()
                    return
                }
                val pdfId = intent.getLongExtra("el_pfi", 0L)
                CameraActivityLogic.CameraLauncher.startPdfCamera(
                    this,
                    pdfId,
                    docType!!,
                    112
                )
                finish()
            }

            // The add-new camera receives the type code and the document id from "el_adi", and it
            // opens without a transition animation.
            AiDocumentType.TYPE_ADD_NEW, AiDocumentType.ID_FRONT_ADD -> {
                if (!intent.getBooleanExtra("eb_ifr", false) && farcCode != 111) {
                    finish()
                    return
                }
                val documentId = intent.getLongExtra("el_adi", 0L)
                val cameraIntent = Intent(this, CameraActivity::class.java)
                cameraIntent.putExtra("ei_ft", docType!!.code)
                cameraIntent.putExtra("el_adi", documentId)
                startActivityForResult(cameraIntent, 112)
                overridePendingTransition(0, 0)
                finish()
            }

            else -> finish()
        }
    }

    /**
     * Replays the page's net rotation on a copy of its snapshot and compares the result with the
     * page's current points (manual, else auto, else default); a missing snapshot counts as
     * changed. It takes one turn per unit of the count, in the isRight branch for a positive count
     * and the other branch for a negative one. In each turn, CoordinateWriter.putDifference fills
     * one coordinate of every point from an old value and 1f. Snapshots that do not have exactly 8
     * values are compared unrotated, and the lists are equal only when every value matches.
     */
    fun isPageChanged(page: AiFile): Boolean {
        // 1. 获取快照，没有快照视为已修改
        val snapshotList = pageSnapshots[page.relativePath]
        if (snapshotList == null) return true

        // 创建副本避免修改原快照
        val current = ArrayList(snapshotList)

        // 2. 获取旋转次数
        val checkCount = pageCheckCounts[page.relativePath] ?: 0
        val times = checkCount

        // 3. 按旋转次数模拟旋转快照坐标
        for (i in 0 until abs(times)) {
            val isRight = if (times > 0) 1 else 0

            // 只有 8 个坐标值（4 个点）时才旋转
            if (current.size == 8) {
                val old = ArrayList(current)
                if (isRight != 0) {
                    CoordinateWriter.putDifference(old[5], 1f, current, 0)
                    current[1] = old[4]
                    CoordinateWriter.putDifference(old[1], 1f, current, 2)
                    current[3] = old[0]
                    CoordinateWriter.putDifference(old[7], 1f, current, 4)
                    current[5] = old[6]
                    CoordinateWriter.putDifference(old[3], 1f, current, 6)
                    current[7] = old[2]
                } else {
                    current[0] = old[3]
                    CoordinateWriter.putDifference(old[2], 1f, current, 1)
                    current[2] = old[7]
                    CoordinateWriter.putDifference(old[6], 1f, current, 3)
                    current[4] = old[1]
                    CoordinateWriter.putDifference(old[0], 1f, current, 5)
                    current[6] = old[5]
                    CoordinateWriter.putDifference(old[4], 1f, current, 7)
                }
            }
        }

        // 4. 生成当前裁切点用于比对
        val cropPoints: ArrayList<Float> =
            if (page.cropData == null) {
                CropData.defaultPoints
            } else {
                (page.cropData?.manualCropPointList ?: page.cropData?.autoCropPointList ?: CropData.defaultPoints)
            }

        // 5. 对比模拟后的点和真实的点
        return current != ArrayList(cropPoints)
    }

    /**
     * Confirm keeps the user on this screen. Cancel returns 210 and clears either the retake file
     * or, on the IO dispatcher, the whole cache and the restore record. It then reopens the camera
     * when "eb_ifr" is true and finishes.
     */
    fun showExitConfirmDialog() {
        val listener = object : ConfirmDialog.Listener {
            override fun onConfirm() { // 继续编辑
            }

            override fun onCancel() {
                setResult(210)

                when (docType) {

                    AiDocumentType.TYPE_RETAKE_CACHE_FROM_FILTER ->
                        CacheFileHelper.getInstance(this@CropActivity).clearRetakeFile(this@CropActivity)
                    else -> {
                        launch(Dispatchers.IO) {
                            CacheFileHelper.getInstance(this@CropActivity).clearCache(this@CropActivity)
                            CreateRestoreRepo.getInstance().removeRestore(this@CropActivity)
                        }
                    }
                }
                if (intent.getBooleanExtra("eb_ifr", false)) {
                    // Non-create actions reopen CameraActivity with the type code and "el_adi";
                    // create-new reopens the PDF camera with "el_pfi". Both use request code 112.
                    if (docType?.actionType != ActionType.CREATE_NEW) {
                        val documentId = intent.getLongExtra("el_adi", 0L)
                        val type = docType!!
                        val cameraIntent = Intent(this@CropActivity, CameraActivity::class.java)
                        cameraIntent.putExtra("ei_ft", type.code)
                        cameraIntent.putExtra("el_adi", documentId)
                        startActivityForResult(cameraIntent, 112)
                        overridePendingTransition(0, 0)
                    } else {
                        val pdfId = intent.getLongExtra("el_pfi", 0L)
                        CameraActivityLogic.CameraLauncher.startPdfCamera(
                            this@CropActivity,
                            pdfId,
                            docType!!,
                            112
                        )
                    }
                }
                finish()
            }
        }

        val dialog = ConfirmDialog()
        dialog.listener = listener
        dialog.showDialog(supportFragmentManager)
    }

    override fun onBackPressed() {
        handleExit()
    }

    /**
     * Shows the auto or manual icon and label, and stores the mode that initHistory later records.
     */
    fun updateModeIcon(isAuto: Boolean) {
        this.isAutoMode = isAuto
        if (isAutoMode) {
            modeIconView?.setImageResource(R.drawable.ic_scanner_auto)
            modeTextView?.text = getString(R.string.auto)
        } else {
            modeIconView?.setImageResource(R.drawable.ic_scanner_manual)
            modeTextView?.text = getString(R.string.manual)
        }
    }

    /**
     * The next-step view is enabled again when OCR finishes, just as it is after an OCR error
     * below.
     */
    override fun onFinished() {
        super.onFinished()
        nextStepView?.isEnabled = true
    }

    override fun showOcrError() {
        super.showOcrError()
        nextStepView?.isEnabled = true
    }

    /**
     * After the base class handles the OCR result, only the two OCR capture types open OCRActivity
     * for the current page, with request code 112, so its result returns through onActivityResult.
     * Original captures pass "el_pfi" as "el_pai" with "ei_ft" 1; retakes pass "el_adi" with
     * "ei_ft" 2.
     */
    override fun updateAiFileInfo(ai: OcrResult) {
        super.updateAiFileInfo(ai)

        // Nothing opens when there is no current page.
        val currentPage = getCurrentPage() ?: return
        when (docType) {
            AiDocumentType.OCR_ORIGINAL_CAPTURE -> {
                val id = intent.getLongExtra("el_pfi", 0L)
                val flag = abTestFlag
                val ocrIntent = Intent(this, OCRActivity::class.java)
                ocrIntent.putExtra("ei_ft", 1)
                ocrIntent.putExtra("el_pai", id)
                ocrIntent.putExtra("es_frp", currentPage.relativePath)
                if (flag != null) {
                    ocrIntent.putExtra("ei_io_ab", flag)
                }
                startActivityForResult(ocrIntent, 112)
            }

            AiDocumentType.OCR_RETAKE_CAPTURE -> {
                val id = intent.getLongExtra("el_adi", 0L)
                val ocrIntent = Intent(this, OCRActivity::class.java)
                ocrIntent.putExtra("ei_ft", 2)
                ocrIntent.putExtra("el_adi", id)
                ocrIntent.putExtra("es_frp", currentPage.relativePath)
                startActivityForResult(ocrIntent, 112)
            }

            else -> return
        }
    }

    /**
     * Entry points that build the intents onCreate reads; each one stores its request code, or
     * 105, in "ei_farc".
     */
    companion object Launcher {

        /** Read by the camera's crop launches; no flag is set by default. */
        const val DEFAULT_FLAG = 0

        /**
         * Runs AutoCropJob for one page index on the main dispatcher and returns only when its run
         * returns, so callers can process pages one after another.
         */
        @JvmStatic
        suspend fun runAutoSelectStep(activity: CropActivity, index: Int) {
            withContext(Dispatchers.Main) {
                AutoCropJob(index, activity).run()
            }
        }

        /**
         * 从裁切或滤镜流程进入。
         */
        fun startWithType(
            activity: Activity,
            requestCode: Int,
            pdfId: Long,
            isMultiCrop: Boolean? = null,
            isEnableReSelect: Boolean? = null,
            cacheAiDocumentType: AiDocumentType,
            showEntryPreview: Boolean = false
        ) {
            // Optional flags left null are not put on the intent, so onCreate and handleExit read
            // them as false.
            val intent = Intent(activity, CropActivity::class.java).apply {
                putExtra("ei_ft", cacheAiDocumentType.code)
                putExtra("el_pfi", pdfId)
                putExtra("ei_farc", requestCode)
                putExtra("ei_ep", showEntryPreview)
                if (isMultiCrop != null) {
                    putExtra("eb_ismc", isMultiCrop)
                }
                if (isEnableReSelect != null) {
                    putExtra("eb_ifr", isEnableReSelect)
                }
            }
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * The flags form of [startWithType] used by the camera and album: the flags (80, 208) mark
         * the re-select flag and the entry preview as left at their defaults.
         */
        fun startWithType(
            activity: Activity,
            requestCode: Int,
            pdfId: Long,
            isMultiCrop: Boolean?,
            cacheAiDocumentType: AiDocumentType,
            flags: Int
        ) {
            // A null isEnableReSelect and a false showEntryPreview leave "eb_ifr" unset and
            // "ei_ep" false.
            startWithType(activity, requestCode, pdfId, isMultiCrop, null, cacheAiDocumentType, false)
        }

        /**
         * 从滤镜流程批量进入裁切页。
         */
        fun startMultiFromFilter(
            activity: FilterActivity,
            cacheAiFileList: ArrayList<AiFile>,
            currentIndex: Int = 0,
            autoDetect: Boolean? = null,
            changeListMode: Boolean = false
        ) {
            // Opens entry 109 with request code 105 and the pages' relative paths, which onCreate
            // resolves through the cache. "ei_dpo" picks the first page shown, and "eb_ia_ff",
            // when given, suppresses CropModeDialog and gates the crop_show event.
            val intent = Intent(activity, CropActivity::class.java).apply {
                putExtra("ei_ft", 109)
                putExtra("ei_dpo", currentIndex)
                putExtra("ei_farc", 105)
                if (autoDetect != null) {
                    putExtra("eb_ia_ff", autoDetect)
                }
                putExtra("eb_ia_ff_ai", changeListMode)
                val pageIds = cacheAiFileList.map { it.relativePath }
                putStringArrayListExtra("esl_afrp", ArrayList(pageIds))
            }
            activity.startActivityForResult(intent, 105)
        }

        /**
         * 从文件流进入指定页裁切。
         */
        fun startWithPage(
            activity: Activity,
            requestCode: Int,
            page: AiFile
        ) {
            // Entry code 8 goes through DocTypeMapper.fromCode, like any code other than 108 and
            // 109.
            val intent = Intent(activity, CropActivity::class.java).apply {
                putExtra("ei_ft", 8)
                putExtra("ei_farc", requestCode)
                putExtra("es_afrp", page.relativePath)
            }
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * Puts the two ids under "el_adi" and "el_afi", which the multi-crop retake-from-file-list
         * branch hands to FilterActivity.
         */
        fun startWithIds(
            activity: Activity,
            requestCode: Int,
            elleLorId: Long,
            aiFileId: Long,
            cacheAiDocumentType: AiDocumentType
        ) {
            val intent = Intent(activity, CropActivity::class.java).apply {
                putExtra("ei_ft", cacheAiDocumentType.code)
                putExtra("el_adi", elleLorId)
                putExtra("el_afi", aiFileId)
                putExtra("ei_farc", requestCode)
            }
            activity.startActivityForResult(intent, requestCode)
        }


        /**
         * autoFlow becomes the multi-crop extra "eb_ismc" and autoDetect becomes the "eb_ifr"
         * extra; pageId goes under "el_adi".
         */
        fun startEditFromCache(
            activity: Activity,
            requestCode: Int,
            pageId: Long,
            autoFlow: Boolean? = null,
            autoDetect: Boolean? = null,
            cacheAiDocumentType: AiDocumentType
        ) {
            val intent = Intent(activity, CropActivity::class.java).apply {
                putExtra("ei_ft", cacheAiDocumentType.code)
                putExtra("el_adi", pageId)
                putExtra("ei_farc", requestCode)
                if (autoFlow != null) {
                    putExtra("eb_ismc", autoFlow)
                }
                if (autoDetect != null) {
                    putExtra("eb_ifr", autoDetect)
                }
            }
            activity.startActivityForResult(intent, requestCode)
        }
    }

}
