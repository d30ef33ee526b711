/*
 * Drives the controls laid over the camera preview: mode tabs, shutter, flash, batch thumbnail, ID
 * card type buttons and a timed document cover. One currentState, written only through
 * setCurrentSelectedState so the Listener hears each change first, decides what refreshPanels,
 * refreshTabs and updateIdCardViews show. Tab and type changes usually follow the state change
 * with refreshPanels(false) and then updateIdCardViews(). Batch data (aiFileList, batchMode) and
 * retake data (retakeOriginFunctionType, retakeOriginAiFileOlder) are set from outside and read on
 * each refresh. Orientation readings are snapped to 0, 90, 180 or 270 and animate the controls'
 * rotation, and user actions are forwarded to the Listener.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.capture

import ai.file.model.AiFile
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.ai.document.showAiDocumentWithRotation
import app.config2.ServerConfig
import app.data.AppSettings
import app.log.ErrorLogger
import app.permission.MediaPermissions
import app.ui.motion.OrientationSensorLayout
import app.util4.AnalyticsLogger
import app.util4.setThrottledClickListener
import app.time.MonotonicClock
import document.ActionType
import document.AiDocumentType
import document.CaptureMode
import document.DocTypeMapper
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.view.CameraGridView
import pdf.scanner.scannerapp.free.pdfscanner.view.LevelView
import pdf.scanner.scannerapp.free.pdfscanner.view.SavedImageView
import java.util.Collections

/**
 * The overrides onIdCardTypeSelected, onPrimaryButtonClick and onSecondaryButtonClick come from
 * these two interfaces; init registers this panel with both the type buttons view and the ID card
 * cover view.
 */
class CameraPanelView(context: Context, attrs: AttributeSet?) :
    OrientationSensorLayout(context, attrs, 0),
    IDCardTypeView.OnIdCardTypeSelectedListener,
    CameraIDCardTypeCoverView.CameraIDCardTypeCoverActionListener {

    /**
     * Receives every user action and each state change; every call goes through ?., so with no
     * listener set the actions are dropped.
     */
    internal var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /**
     * Label color of the selected tab, while unselectedColor is used for the others; refreshTabs
     * is the only method that applies either.
     */
    internal val selectedColor = Color.parseColor("#107DFF")
    internal val unselectedColor = Color.WHITE

    private val captureView: View
    private val gridView: CameraGridView
    private val levelView: LevelView
    private val topOptionFlashIV: AppCompatImageView
    internal val topOptionMoreIV: AppCompatImageView
    private val bottomOptionCloseLayout: View
    private val bottomOptionGalleryLayout: View
    private val bottomOptionImportLayout: View
    private val bottomOptionScanTip: View
    /**
     * Shows the first file of aiFileList when a batch exists, and its clicks go to
     * onPreviewViewClick.
     */
    val batchPreviewIV: SavedImageView
    internal val batchPreviewPreIV: SavedImageView
    private val batchPreviewCountTV: AppCompatTextView

    private val batchPreviewContainer: View

    /**
     * Its clicks go through onPrimaryButtonClick to onNextClick; in ID_CARD mode refreshPanels
     * turns it on only for TYPE_ID_CARD_FRONT and TYPE_DOC_BATCH.
     */
    val batchFinishView: View
    /**
     * replaceView acts only while this view is visible, swapping it for the bottom options.
     */
    internal val bottomTipView: View
    private val idCardTypeBottomButtonsView: IDCardTypeView
    /**
     * Nullable lookup, so every use is null-safe; refreshPanels shows it for a limited time
     * outside ID card mode.
     */
    private val docCoverView: CameraDocCoverView?
    internal val idCardTypeCoverView: CameraIDCardTypeCoverView
    /**
     * Shown by setIDCardSelectedLayout with text for the current ID type; tab clicks and swipes
     * hide it.
     */
    internal val llIDCardSelectedTip: View
    private val tvIDCardSelectedTip: AppCompatTextView

    /**
     * While this is visible, selectNextState and selectPreviousState return at once; the three tip
     * click handlers hide it and pick a type.
     */
    val layoutIdTypeFirstTip: View

    /** The white flash shown over the preview when a photo is taken. */
    val coverCameraView: View

    private val layoutIdSingleSideFirstTip: View
    private val layoutIdBothSideFirstTip: View

    /**
     * Nullable; setCameraBts sizes the switch_tab_bts view from the preview height and then
     * relayouts this view.
     */
    private val cameraBtsView: View?


    private val tabOcrLayout: View
    /**
     * Each tab has a layout (clicks, alpha, rotation), a dot and a label; refreshTabs marks the
     * selected tab by showing its dot and coloring its label.
     */
    internal val tabOcrDotView: View
    internal val tabOcrTV: AppCompatTextView
    private val tabDocLayout: View
    internal val tabDocDotView: View
    internal val tabDocTV: AppCompatTextView
    private val tabIdCardLayout: View
    internal val tabIdCardDotView: View
    internal val tabIdCardTV: AppCompatTextView
    private val tabIdPassportLayout: View
    internal val tabIdPassportDotView: View
    internal val tabIdPassportTV: AppCompatTextView


    /** What the panel's controls ask of the camera screen (CameraActivity). */
    interface Listener {
        /** The shutter, with the device's snapped orientation in degrees. */
        fun onShutterClick(degree: Int)
        /** The flash toggle, with the orientation the toast is turned to. */
        fun onFlashToggled(type: Int, isOn: Boolean)
        fun onGalleryClick()
        fun onImportFileClick()
        fun onPreviewViewClick()
        fun onNextClick()
        fun onCameraTypeChanged(state: AiDocumentType)
        fun onIDCardScanBackClick()
    }

    companion object {
        /**
         * Page count used when aiFileList is null in the both-sides ID card case; 0 leads to
         * setPageFrontOrBack(true).
         */
        const val DEFAULT_VALUE = 0

    }

    /**
     * Monotonic time of the first counted doc cover display for this panel; the cover's remaining
     * time is measured from it.
     */
    var cdtcStartMillis: Long = 0L
    /**
     * Lets the stored doc cover count go up at most once per panel instance, however often
     * refreshPanels runs.
     */
    var cdtcCounted: Boolean = false
    /**
     * Main-thread handler for the delayed hide of the doc cover; refreshPanels empties its queue
     * before posting, so at most one hide is pending.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Starts as TYPE_CREATE_NEW, and setCurrentSelectedState is the only writer.
     */
    var currentState = AiDocumentType.TYPE_CREATE_NEW
        private set

    /**
     * Held apart from currentState; only its actionType is read, by updateImportButton, which the
     * setter runs on every assignment.
     */
    var currentRealFunctionType = AiDocumentType.TYPE_CREATE_NEW
        set(value) {
            field = value
            updateImportButton()
        }
    /**
     * Set by updateBatchState from aiFileList. While true the tab clicks return early,
     * getUsefulStateList is empty so swipes do nothing, and refreshPanels drops the tabs other
     * than the current mode to 0.3 alpha.
     */
    var batchMode: Boolean = false
    /**
     * Type being retaken; when currentState's action is a retake, refreshPanels and the doc cover
     * check choose the ID card or document layout by this value's capture mode.
     */
    var retakeOriginFunctionType: AiDocumentType? = null
    /**
     * For a retake whose origin has subType 2, a value of 0 passes true to setPageFrontOrBack,
     * while any other value or null passes false.
     */
    var retakeOriginAiFileOlder: Int? = null


    /**
     * Local flash state: controlFlash flips it after notifying the listener, and updateFlashIcon
     * draws from it.
     */
    var flashIsOn = false

    /**
     * Last size given to setCameraViewSize; while null, updateGridVisibility shows or hides the
     * grid but passes it no size.
     */
    private var cameraPreviewSize: Size? = null
    /**
     * Snapped device orientation, always 0, 90, 180 or 270; sent with shutter and flash events and
     * to the more popup.
     */
    internal var orientationDegree = 0

    /**
     * Files captured in the current batch: refreshPanels shows the first as thumbnail and the size
     * as count, and updateBatchState derives batchMode from it. Null and empty are treated alike
     * except by updateImportButton.
     */
    var aiFileList: ArrayList<AiFile>? = null


    init {
        @Suppress("UNUSED_VARIABLE") val transparentColor = Color.argb(128, 255, 255, 255)

        // Attaches the layout to this view, so rootView is the panel itself and the lookups below
        // search its own children.
        val rootView = LayoutInflater.from(context).inflate(R.layout.activity_camera_panel, this, true)
        captureView = rootView.findViewById(R.id.capture)
        gridView = rootView.findViewById(R.id.grid_view)
        levelView = rootView.findViewById(R.id.level_view)

        topOptionFlashIV = rootView.findViewById(R.id.top_option_flash)
        topOptionMoreIV = rootView.findViewById(R.id.top_option_more)

        bottomOptionCloseLayout = rootView.findViewById(R.id.bottom_option_close_layout)
        bottomOptionGalleryLayout = rootView.findViewById(R.id.bottom_option_gallery_layout)

        bottomOptionImportLayout = rootView.findViewById(R.id.bottom_option_import_layout)
        bottomOptionScanTip = rootView.findViewById(R.id.bottom_option_scan_tip)

        batchPreviewIV = rootView.findViewById(R.id.camera_batch_preview)
        batchPreviewPreIV = rootView.findViewById(R.id.camera_batch_preview_pre)
        batchPreviewCountTV = rootView.findViewById(R.id.camera_batch_preview_count)

        batchPreviewContainer = rootView.findViewById(R.id.camera_batch_preview_container)

        batchFinishView = rootView.findViewById(R.id.camera_batch_finish)
        bottomTipView = rootView.findViewById(R.id.bottom_tip_layout)

        idCardTypeBottomButtonsView = rootView.findViewById(R.id.camera_id_card_type_buttons)
        idCardTypeBottomButtonsView.setOnIDCardTypeSelectedListener(this)

        docCoverView = rootView.findViewById(R.id.camera_doc_cover_view)

        idCardTypeCoverView = rootView.findViewById(R.id.camera_id_card_type_cover_view)
        idCardTypeCoverView.setOnCameraIDCardTypeCoverActionListener(this)

        llIDCardSelectedTip = rootView.findViewById(R.id.ll_id_card_selected_tip)
        tvIDCardSelectedTip = rootView.findViewById(R.id.tv_id_card_selected_tip)

        layoutIdTypeFirstTip = rootView.findViewById(R.id.layout_id_type_first_tip)
        coverCameraView = rootView.findViewById(R.id.camera_cover_view)

        layoutIdSingleSideFirstTip = rootView.findViewById(R.id.layout_id_single_side_first_tip)
        layoutIdBothSideFirstTip = rootView.findViewById(R.id.layout_id_both_side_first_tip)

        cameraBtsView = rootView.findViewById(R.id.camera_layout_for_bts)

        // Consumes clicks on the selected tip
        llIDCardSelectedTip.setThrottledClickListener(600L) { }

        bottomOptionGalleryLayout.setThrottledClickListener(600L) { listener?.onGalleryClick() }

        // Capture Btn
        captureView.setThrottledClickListener(600L) { listener?.onShutterClick(orientationDegree) }

        topOptionFlashIV.setThrottledClickListener(600L) { controlFlash() }

        // Swaps out the bottom tip through replaceView before building the RotationPopup anchored
        // on the more icon with the current orientation.
        topOptionMoreIV.setThrottledClickListener(600L) {
            replaceView(bottomTipView)
            app.click.RotationPopup(context, topOptionMoreIV, orientationDegree, app.click.CameraViewRef(this))
        }

        bottomOptionScanTip.setThrottledClickListener(600L) {
            replaceView(bottomTipView)
        }

        // Logged once each time a panel is constructed.
        AnalyticsLogger.logEvent("privacy", "camera_privacy_show")
        // Close only swaps the bottom tip out through replaceView and sends nothing to the
        // listener.
        bottomOptionCloseLayout.setThrottledClickListener(600L) {
            replaceView(bottomTipView)
        }



        bottomOptionImportLayout.setThrottledClickListener(600L) {
            listener?.onImportFileClick()
        }

        batchPreviewIV.setThrottledClickListener(600L) { listener?.onPreviewViewClick() }

        // Finish uses onPrimaryButtonClick, the same method that overrides the interface's primary
        // action.
        batchFinishView.setThrottledClickListener(600L) { onPrimaryButtonClick() }


        // The general first tip and the both-sides tip end in the same handler; only the
        // single-side tip selects TYPE_ID_CARD_FRONT.
        layoutIdTypeFirstTip.setThrottledClickListener(600L, ::onIdCardTipClick)
        layoutIdSingleSideFirstTip.setThrottledClickListener(600L, ::onIdCardSingleSideTipClick)
        layoutIdBothSideFirstTip.setThrottledClickListener(600L, ::onIdCardBothSideTipClick)



        // The tab views are looked up after the click setup but before refreshPanels and
        // updateIdCardViews, which read them; calling those earlier would reach properties not yet
        // assigned.
        tabOcrLayout = rootView.findViewById(R.id.camera_tab_ocr_layout)
        tabOcrDotView = rootView.findViewById(R.id.camera_tab_ocr_dot)
        tabOcrTV = rootView.findViewById(R.id.camera_tab_ocr_tv)

        tabDocLayout = rootView.findViewById(R.id.camera_tab_doc_layout)
        tabDocDotView = rootView.findViewById(R.id.camera_tab_doc_dot)
        tabDocTV = rootView.findViewById(R.id.camera_tab_doc_tv)

        tabIdCardLayout = rootView.findViewById(R.id.camera_tab_id_card_layout)
        tabIdCardDotView = rootView.findViewById(R.id.camera_tab_id_card_dot)
        tabIdCardTV = rootView.findViewById(R.id.camera_tab_id_card_tv)


        tabIdPassportLayout = rootView.findViewById(R.id.camera_tab_id_passport_layout)
        tabIdPassportDotView = rootView.findViewById(R.id.camera_tab_id_passport_dot)
        tabIdPassportTV = rootView.findViewById(R.id.camera_tab_id_passport_tv)

        tabOcrLayout.setThrottledClickListener(600L, ::onOcrTabClick)
        tabDocLayout.setThrottledClickListener(600L, ::onCreateNewTabClick)
        tabIdCardLayout.setThrottledClickListener(600L, ::onIdCardTabClick)
        tabIdPassportLayout.setThrottledClickListener(600L, ::onPassportTabClick)


        // Passing true skips the timed doc cover during construction.
        refreshPanels(true)

        // Brings tabs and ID card views in line with the starting TYPE_CREATE_NEW state.
        updateIdCardViews()
    }


    /**
     * Builds the swipe order for selectNextState and selectPreviousState: CREATE_NEW, OCR when
     * enabled, ID_CARD_FRONT, PASSPORT. In right-to-left layouts with OCR on the list is PASSPORT,
     * ID_CARD_FRONT, OCR, CREATE_NEW. Batch mode returns an empty list, which turns both swipes
     * into no-ops.
     */
    private fun getUsefulStateList(): ArrayList<AiDocumentType> {
        val result = ArrayList<AiDocumentType>()
        if (batchMode) {
            return result
        }

        result.add(AiDocumentType.TYPE_CREATE_NEW)

        if (AppSettings.getInstance(context).isOcrEnabled(context)) {
            result.add(AiDocumentType.TYPE_OCR)
        }


        result.add(AiDocumentType.TYPE_ID_CARD_FRONT)
        result.add(AiDocumentType.TYPE_PASSPORT)

        if (result.size > 1 && LAYOUT_DIRECTION_RTL == layoutDirection) {
            // right-to-left layouts list the tabs in reverse order
            Collections.reverse(result)
        }

        return result
    }


    /**
     * Ignored in batch mode, during a retake and when OCR is already the capture mode; otherwise
     * selects TYPE_OCR, refreshes and then hides the ID card type buttons after updateIdCardViews.
     */
    internal fun onOcrTabClick(v: View) {
        if (batchMode) {
            return
        }

        if (DocTypeMapper.isRetake(currentState.actionType)) {
            return
        }
        if (currentState.captureMode != CaptureMode.OCR) {
            setCurrentSelectedState(AiDocumentType.TYPE_OCR)
            refreshPanels(false)
            updateIdCardViews()

            idCardTypeBottomButtonsView.visibility = GONE
        }
    }

    /**
     * Same guards as onOcrTabClick keyed on NORMAL_DOC, so a tap while any NORMAL_DOC state is
     * current keeps that state.
     */
    internal fun onCreateNewTabClick(v: View) {
        if (batchMode) {
            return
        }

        if (DocTypeMapper.isRetake(currentState.actionType)) {
            return
        }
        if (currentState.captureMode != CaptureMode.NORMAL_DOC) {
            setCurrentSelectedState(AiDocumentType.TYPE_CREATE_NEW)
            refreshPanels(false)
            updateIdCardViews()
            idCardTypeBottomButtonsView.visibility = GONE
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    fun showIdCardCoverView() {
        // Type buttons stay hidden for subType 1, which refreshPanels marks as passport; the
        // selected tip goes away and the cover's container shows with its loading view hidden.
        if (currentState.subType == 1) {
            idCardTypeBottomButtonsView.visibility = GONE
        } else {
            idCardTypeBottomButtonsView.visibility = VISIBLE
        }
        llIDCardSelectedTip.visibility = GONE
        idCardTypeCoverView.containerView?.visibility = VISIBLE
        idCardTypeCoverView.loadingView?.visibility = GONE
        idCardTypeCoverView.setTipMargins()
    }

    /**
     * The cover is shown before the state check, so a tap while TYPE_ID_CARD_BOTH is current
     * reopens the cover without changing state. Otherwise TYPE_ID_CARD_FRONT is selected and the
     * cover gets the card type of the buttons' last choice before the refresh.
     */
    internal fun onIdCardTabClick(v: View) {
        if (batchMode) {
            return
        }

        if (DocTypeMapper.isRetake(currentState.actionType)) {
            return
        }

        showIdCardCoverView()
        if (currentState == AiDocumentType.TYPE_ID_CARD_BOTH) {
            return
        }

        setCurrentSelectedState(AiDocumentType.TYPE_ID_CARD_FRONT)
        // Show the previous id card type on the button
        val str = idCardTypeBottomButtonsView.getCurrentIdType()
        val idcardType = DocTypeMapper.fromCode(str).cardType
        idCardTypeCoverView.setCameraIDCardType(idcardType)
        refreshPanels(false)
        updateIdCardViews()
    }

    /**
     * Resets the first-check setting that the swipes and selectType consult, hides the first tip,
     * and sets TYPE_ID_CARD_BOTH in the state, the type buttons and the cover. The buttons are
     * made visible after updateIdCardViews, overriding the visibility it set.
     */
    internal fun onIdCardTipClick(v: View) {
        AppSettings.getInstance(context).resetFirstCheck()
        layoutIdTypeFirstTip.visibility = GONE

        setCurrentSelectedState(AiDocumentType.TYPE_ID_CARD_BOTH)
        idCardTypeBottomButtonsView.setCurrentIdType(currentState)
        idCardTypeCoverView.setCameraIDCardType(currentState.cardType)

        refreshPanels(false)
        updateIdCardViews()

        idCardTypeBottomButtonsView.visibility = VISIBLE
    }

    /**
     * Same steps as onIdCardTipClick, but selects TYPE_ID_CARD_FRONT.
     */
    internal fun onIdCardSingleSideTipClick(v: View) {
        AppSettings.getInstance(context).resetFirstCheck()
        layoutIdTypeFirstTip.visibility = GONE

        setCurrentSelectedState(AiDocumentType.TYPE_ID_CARD_FRONT)
        idCardTypeBottomButtonsView.setCurrentIdType(currentState)
        idCardTypeCoverView.setCameraIDCardType(currentState.cardType)

        refreshPanels(false)
        updateIdCardViews()

        idCardTypeBottomButtonsView.visibility = VISIBLE
    }

    internal fun onIdCardBothSideTipClick(v: View) {
        onIdCardTipClick(v)
    }

    ////////////////////////////////////////////////////////////////////////////
    internal fun onPassportTabClick(v: View) {
        // Same guards as the other tabs, plus a no-op when already on PASSPORT. The buttons are
        // set first and the state is read back through DocTypeMapper.fromCode, so currentState
        // follows whatever code the buttons report.
        if (batchMode) {
            return
        }


        if (DocTypeMapper.isRetake(currentState.actionType)) {
            return
        }

        if (currentState == AiDocumentType.TYPE_PASSPORT) {
            return
        }

        idCardTypeBottomButtonsView.setCurrentIdType(AiDocumentType.TYPE_PASSPORT)
        idCardTypeCoverView.setCameraIDCardType(AiDocumentType.TYPE_PASSPORT.cardType)

        setCurrentSelectedState(DocTypeMapper.fromCode(idCardTypeBottomButtonsView.getCurrentIdType()))
        refreshPanels(false)
        updateIdCardViews()


        // rotateControls rotates the back-side image only while it is visible, so it may lag;
        // copying the ID card tab's rotation lines it up with the tabs.
        val scanImageBack = idCardTypeCoverView.ivScanIDBack
        if (scanImageBack != null) {
            val visible = scanImageBack.visibility == View.VISIBLE
            if (visible) {
                scanImageBack.rotation = tabIdCardLayout.rotation
            }
        }
    }

    /**
     * Sets the bottom controls, batch preview and tab alpha from currentState, the batch list and
     * retake data, then refreshes flash, grid, level and import. In NORMAL_DOC and ID_CARD a
     * non-empty batch swaps close and gallery for thumbnail, count and finish. With
     * needActivationCheck false and camera permission granted it also runs the timed doc cover.
     */
    fun refreshPanels(needActivationCheck: Boolean) {
        if (DocTypeMapper.isRetake(currentState.actionType)) {
            // A retake hides the other mode tabs; in the ID card case all four tabs go away and
            // only the passport tab returns, for subType 1.
            if (retakeOriginFunctionType?.captureMode == CaptureMode.ID_CARD) {
                // id card
                bottomOptionCloseLayout.visibility = View.VISIBLE
                bottomOptionGalleryLayout.visibility = View.VISIBLE
                batchPreviewIV.visibility = View.INVISIBLE
                batchPreviewContainer.visibility = View.INVISIBLE
                batchPreviewPreIV.visibility = View.INVISIBLE
                batchPreviewCountTV.visibility = View.INVISIBLE

                batchFinishView.visibility = View.INVISIBLE

                tabOcrLayout.visibility = View.GONE
                tabDocLayout.visibility = View.GONE

                tabIdCardLayout.visibility = View.GONE
                tabIdPassportLayout.visibility = View.GONE

                idCardTypeCoverView.visibility = View.VISIBLE
                // The cover shows the origin's card type with loading on, the selected tip gets
                // the origin's text, and the back-side image is hidden.
                retakeOriginFunctionType?.let { functionType ->
                    idCardTypeCoverView.setCameraIDCardType(functionType.cardType)
                    idCardTypeCoverView.showLoading()

                    setIDCardSelectedLayout(functionType)
                    idCardTypeCoverView.ivScanIDBack?.visibility = View.GONE
                    if (functionType.subType == 2) {
                        idCardTypeCoverView.setPageFrontOrBack(retakeOriginAiFileOlder == 0)
                    }

                    if (functionType.subType == 1) {
                        // passport
                        tabIdPassportLayout.visibility = View.VISIBLE
                        tabIdPassportDotView.visibility = View.VISIBLE
                    }
                }
            } else {
                // doc
                bottomOptionCloseLayout.visibility = View.VISIBLE
                bottomOptionGalleryLayout.visibility = View.VISIBLE
                batchPreviewIV.visibility = View.INVISIBLE
                batchPreviewContainer.visibility = View.INVISIBLE
                batchPreviewPreIV.visibility = View.INVISIBLE
                batchPreviewCountTV.visibility = View.INVISIBLE

                batchFinishView.visibility = View.INVISIBLE

                tabOcrLayout.visibility = View.GONE
                tabIdCardLayout.visibility = View.GONE
                tabIdPassportLayout.visibility = View.GONE
            }

        } else {
            when (currentState.captureMode) {
                CaptureMode.NORMAL_DOC -> {
                    // An empty or null batch shows close and gallery; otherwise the first file
                    // becomes the thumbnail and the file count is shown.
                    if (aiFileList.isNullOrEmpty()) {
                        bottomOptionCloseLayout.visibility = View.VISIBLE
                        bottomOptionGalleryLayout.visibility = View.VISIBLE
                        batchPreviewIV.visibility = View.INVISIBLE
                        batchPreviewContainer.visibility = View.INVISIBLE
                        batchPreviewPreIV.visibility = View.INVISIBLE
                        batchPreviewCountTV.visibility = View.INVISIBLE

                        batchFinishView.visibility = View.INVISIBLE
                    } else {
                        bottomOptionCloseLayout.visibility = View.INVISIBLE
                        bottomOptionGalleryLayout.visibility = View.INVISIBLE
                        batchPreviewIV.visibility = View.VISIBLE
                        batchPreviewContainer.visibility = View.VISIBLE
                        batchPreviewPreIV.visibility = View.VISIBLE
                        batchPreviewCountTV.visibility = View.VISIBLE

                        batchFinishView.visibility = View.VISIBLE
                        aiFileList?.let { batchList ->
                            batchPreviewCountTV.text = batchList.size.toString()


                            showAiDocumentWithRotation(
                                batchPreviewIV,
                                context,
                                batchList.first()
                            )
                        }
                    }

                    // In batch mode only the doc tab stays fully opaque.
                    if (batchMode) {
                        tabOcrLayout.alpha = 0.3f
                        tabDocLayout.alpha = 1.0f
                        tabIdCardLayout.alpha = 0.3f
                        tabIdPassportLayout.alpha = 0.3f
                    } else {
                        tabOcrLayout.alpha = 1.0f
                        tabDocLayout.alpha = 1.0f
                        tabIdCardLayout.alpha = 1.0f
                        tabIdPassportLayout.alpha = 1.0f
                    }

                    // OCR tab visibility follows the setting on each refresh here and in ID_CARD;
                    // the OCR branch leaves it as it was.
                    tabOcrLayout.visibility =
                        if (AppSettings.getInstance(context).isOcrEnabled(context)) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }


                }

                CaptureMode.OCR -> {
                    bottomOptionCloseLayout.visibility = View.VISIBLE
                    bottomOptionGalleryLayout.visibility = View.VISIBLE
                    batchPreviewIV.visibility = View.INVISIBLE
                    batchPreviewContainer.visibility = View.INVISIBLE
                    batchPreviewPreIV.visibility = View.INVISIBLE
                    batchPreviewCountTV.visibility = View.INVISIBLE

                    batchFinishView.visibility = View.INVISIBLE

                    if (batchMode) {
                        tabOcrLayout.alpha = 1.0f
                        tabDocLayout.alpha = 0.3f
                        tabIdCardLayout.alpha = 0.3f
                        tabIdPassportLayout.alpha = 0.3f
                    } else {
                        tabOcrLayout.alpha = 1.0f
                        tabDocLayout.alpha = 1.0f
                        tabIdCardLayout.alpha = 1.0f
                        tabIdPassportLayout.alpha = 1.0f
                    }

                }

                CaptureMode.ID_CARD -> {
                    if (aiFileList.isNullOrEmpty()) {
                        bottomOptionCloseLayout.visibility = View.VISIBLE
                        bottomOptionGalleryLayout.visibility = View.VISIBLE
                        batchPreviewIV.visibility = View.INVISIBLE
                        batchPreviewContainer.visibility = View.INVISIBLE
                        batchPreviewPreIV.visibility = View.INVISIBLE
                        batchPreviewCountTV.visibility = View.INVISIBLE

                        batchFinishView.visibility = View.INVISIBLE

                        // With no batch yet, buttons that disagree with currentState are resynced,
                        // and onIdCardTypeSelected then sets the state again from the card type,
                        // notifying the listener a second time.
                        if (currentState != DocTypeMapper.fromCode(idCardTypeBottomButtonsView.getCurrentIdType())) {
                            idCardTypeBottomButtonsView.setCurrentIdType(currentState)


                            onIdCardTypeSelected(currentState.cardType)

                        }

                    } else {
                        bottomOptionCloseLayout.visibility = View.INVISIBLE
                        bottomOptionGalleryLayout.visibility = View.INVISIBLE
                        batchPreviewIV.visibility = View.VISIBLE
                        batchPreviewContainer.visibility = View.VISIBLE
                        batchPreviewPreIV.visibility = View.VISIBLE
                        batchPreviewCountTV.visibility = View.VISIBLE

                        // Only these two states show finish; other ID card states keep whatever
                        // visibility finish already had.
                        if (currentState == AiDocumentType.TYPE_ID_CARD_FRONT || currentState == AiDocumentType.TYPE_DOC_BATCH) {
                            batchFinishView.visibility = View.VISIBLE
                        }
                        aiFileList?.let { batchList ->
                            batchPreviewCountTV.text = batchList.size.toString()

                            showAiDocumentWithRotation(
                                batchPreviewIV,
                                context,
                                batchList.first()
                            )
                        }

                        // When the buttons disagree or are still open, they are synced, the type
                        // is reselected, the cover shows loading, and onSecondaryButtonClick
                        // collapses the buttons and shows the selected tip.
                        if (currentState != DocTypeMapper.fromCode(idCardTypeBottomButtonsView.getCurrentIdType()) || idCardTypeBottomButtonsView.visibility == View.VISIBLE) {
                            idCardTypeBottomButtonsView.setCurrentIdType(currentState)


                            onIdCardTypeSelected(currentState.cardType)
                            idCardTypeCoverView.showLoading()
                            onSecondaryButtonClick()
                        }
                    }

                    // For both sides, size 0 (empty or null list) passes true to
                    // setPageFrontOrBack and one captured file or more passes false.
                    if (currentState == AiDocumentType.TYPE_ID_CARD_BOTH) {
                        val size = aiFileList?.size ?: DEFAULT_VALUE
                        idCardTypeCoverView.setPageFrontOrBack(size == 0)
                    }

                    if (batchMode) {
                        tabOcrLayout.alpha = 0.3f
                        tabDocLayout.alpha = 0.3f
                        // Batch mode keeps only the current ID tab opaque: passport for subType 1,
                        // the ID card tab otherwise.
                        tabIdCardLayout.alpha = if (currentState.subType == 1) 0.3f else 1.0f
                        tabIdPassportLayout.alpha = if (currentState.subType == 1) 1.0f else 0.3f
                    } else {
                        tabOcrLayout.alpha = 1.0f
                        tabDocLayout.alpha = 1.0f
                        tabIdCardLayout.alpha = 1.0f
                        tabIdPassportLayout.alpha = 1.0f
                    }


                    tabOcrLayout.visibility =
                        if (AppSettings.getInstance(context).isOcrEnabled(context)) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }

                }

                else -> {}
            }
        }

        // These four refreshes run for every state, retakes included.
        updateFlashIcon()

        updateGridVisibility()

        updateLevelVisibility()

        updateImportButton()

        // In ID card mode, judged by the origin type during a retake, the doc cover is hidden.
        if (!needActivationCheck && MediaPermissions.hasAllPermissions(context, MediaPermissions.cameraPermissions)) {
            val isIdCardMode = if (DocTypeMapper.isRetake(currentState.actionType)) {
                retakeOriginFunctionType?.captureMode == CaptureMode.ID_CARD
            } else {
                currentState.captureMode == CaptureMode.ID_CARD
            }
            if (isIdCardMode) {
                docCoverView?.visibility = View.GONE
            } else {
                // The doc cover is shown for a limited number of camera openings and a limited time
                val appSettings = AppSettings.getInstance(context)
                // The first eligible refresh of this panel starts the timer and adds one to the
                // stored count; later refreshes reuse both.
                if (!cdtcCounted) {
                    cdtcStartMillis = MonotonicClock.nowMillis()
                    cdtcCounted = true
                    appSettings.setCountdc(appSettings.getCountdc() + 1)
                }
                val cdtcCount = appSettings.getCountdc()
                val config = ServerConfig.getInstance()
                // Count limit from server config, 3 when the value is empty or not an integer.
                var maxCount = 3
                if (config.clickThresholdCount.isNotEmpty()) {
                    try {
                        maxCount = Integer.parseInt(config.clickThresholdCount)
                    } catch (e: Exception) {
                        ErrorLogger.log("gictc", e)
                        maxCount = 3
                    }
                }
                // With limit 3, a stored count of 3 still shows the cover and a count of 4 hides
                // it.
                if (cdtcCount <= maxCount) {
                    val currentTime = MonotonicClock.nowMillis()
                    val elapsedTime = currentTime - cdtcStartMillis
                    // Server value is in seconds. Example: "5" gives 5000 ms; 1200 ms after the
                    // start remainingTime is 3800, so the cover shows and a hide is posted 3800 ms
                    // later. Past the wait this branch leaves the cover unchanged. A bad value
                    // keeps 3000.
                    var waitTime = 3000L
                    if (config.clickThresholdTime.isNotEmpty()) {
                        try {
                            waitTime = Integer.parseInt(config.clickThresholdTime) * 1000L
                        } catch (e: Exception) {
                            ErrorLogger.log("gictcf", e)
                        }
                    }
                    val remainingTime = waitTime - elapsedTime
                    if (remainingTime > 0) {
                        // Clears any pending hide, so repeated refreshes leave one scheduled hide,
                        // still timed from the same start.
                        handler.removeCallbacksAndMessages(null)
                        docCoverView?.visibility = View.VISIBLE
                        handler.postDelayed({
                            docCoverView?.visibility = View.GONE
                        }, remainingTime)
                    }
                } else {
                    docCoverView?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Marks the selected tab. The retake branches only turn on the origin tab's dot and color and
     * clear nothing; the ID_CARD branch also reopens the cover container and reapplies the
     * buttons' current type.
     */
    fun refreshTabs() {
        if (DocTypeMapper.isRetake(currentState.actionType) && currentState.captureMode == CaptureMode.ID_CARD) {
            // id card
            if (currentState.subType == 1) {
                tabIdPassportDotView.visibility = View.VISIBLE
                tabIdPassportTV.setTextColor(selectedColor)
            } else {
                tabIdCardDotView.visibility = View.VISIBLE
                tabIdCardTV.setTextColor(selectedColor)
            }
        } else if (DocTypeMapper.isRetake(currentState.actionType)) {
            // doc
            tabDocDotView.visibility = View.VISIBLE
            tabDocTV.setTextColor(selectedColor)
        } else {
            when (currentState.captureMode) {
                CaptureMode.NORMAL_DOC -> {
                    tabOcrDotView.visibility = View.INVISIBLE
                    tabOcrTV.setTextColor(unselectedColor)

                    tabDocDotView.visibility = View.VISIBLE
                    tabDocTV.setTextColor(selectedColor)

                    tabIdCardDotView.visibility = View.INVISIBLE
                    tabIdCardTV.setTextColor(unselectedColor)

                    tabIdPassportDotView.visibility = View.INVISIBLE
                    tabIdPassportTV.setTextColor(unselectedColor)
                }
                CaptureMode.OCR -> {
                    tabOcrDotView.visibility = View.VISIBLE
                    tabOcrTV.setTextColor(selectedColor)

                    tabDocDotView.visibility = View.INVISIBLE
                    tabDocTV.setTextColor(unselectedColor)

                    tabIdCardDotView.visibility = View.INVISIBLE
                    tabIdCardTV.setTextColor(unselectedColor)

                    tabIdPassportDotView.visibility = View.INVISIBLE
                    tabIdPassportTV.setTextColor(unselectedColor)
                }
                CaptureMode.ID_CARD -> {
                    tabOcrDotView.visibility = View.INVISIBLE
                    tabOcrTV.setTextColor(unselectedColor)

                    tabDocDotView.visibility = View.INVISIBLE
                    tabDocTV.setTextColor(unselectedColor)

                    tabIdCardDotView.visibility =
                        if (currentState.subType == 1) {
                            View.INVISIBLE
                        } else {
                            View.VISIBLE
                        }
                    tabIdCardTV.setTextColor(if (currentState.subType == 1) unselectedColor else selectedColor)

                    tabIdPassportDotView.visibility =
                        if (currentState.subType == 1) {
                            View.VISIBLE
                        } else {
                            View.INVISIBLE
                        }
                    tabIdPassportTV.setTextColor(if (currentState.subType == 1) selectedColor else unselectedColor)


                    // Reopening the container with loading hidden undoes any earlier showLoading,
                    // and the cover gets the buttons' current type and its tip margins.
                    val currentIdType = idCardTypeBottomButtonsView.getCurrentIdType()
                    idCardTypeCoverView.containerView?.visibility = View.VISIBLE
                    idCardTypeCoverView.loadingView?.visibility = View.GONE
                    idCardTypeCoverView.setCameraIDCardType(currentIdType)
                    idCardTypeCoverView.setTipMargins()
                }
                else -> {}
            }
        }
    }

    fun setCameraViewSize(cameraPreviewSize: Size) {
        // If the size is the same, it is not updated
        if (this.cameraPreviewSize == cameraPreviewSize) {
            return
        }
        // The new size goes to the grid when it is enabled, to both covers and to the bts height.
        this.cameraPreviewSize = cameraPreviewSize
        updateGridVisibility()

        idCardTypeCoverView.setCameraPreviewSize(cameraPreviewSize)
        docCoverView?.setCameraPreviewSize(cameraPreviewSize)
        setCameraBts(cameraPreviewSize)
    }

    /**
     * Snaps an angle in degrees and animates controls only when the snapped value changes.
     * Negative readings are ignored; 0 to 20 and 340 up give 0, 70–110 give 90, 160–200 give 180,
     * 250–290 give 270. Angles in the gaps, such as 45 or 135, keep the previous value, so
     * readings near a boundary do not flip it back and forth.
     */
    fun setOrientationChanged(orientation: Int) {

        if (orientation < 0) {
            return
        }
        when (orientation) {
            !in 21..339 -> {
                if (orientationDegree != 0) {
                    orientationDegree = 0
                    rotateControls(0)
                }
            }
            in 70..110 -> {
                if (orientationDegree != 90) {
                    orientationDegree = 90
                    rotateControls(90)
                }
            }
            in 160..200 -> {
                if (orientationDegree != 180) {
                    orientationDegree = 180
                    rotateControls(180)
                }
            }
            in 250..290 -> {
                if (orientationDegree != 270) {
                    orientationDegree = 270
                    rotateControls(270)
                }
            }
        }
    }

    /**
     * Normalizes the type through DocTypeMapper, selects it and updates the tabs only; panels are
     * not refreshed here.
     */
    fun setPreSelectedState(preSelectedState: AiDocumentType) {
        setCurrentSelectedState(DocTypeMapper.normalize(preSelectedState))
        refreshTabs()

    }

    /**
     * Steps forward in getUsefulStateList with no wrap-around; TYPE_ID_CARD_BOTH matches the first
     * ID_CARD entry. With [CREATE_NEW, OCR, ID_CARD_FRONT, PASSPORT], OCR moves to ID_CARD_FRONT,
     * unless the first check is pending, which shows the first tip and keeps the state. From the
     * last entry, or a state not in the list, nothing happens.
     */
    fun selectNextState() {

        val usefulStateList = getUsefulStateList()
        if (usefulStateList.size <= 1) {
            return
        }
        val size = usefulStateList.size
        for (i in 0 until size) {
            if ((usefulStateList[i] == currentState || (usefulStateList[i].captureMode == CaptureMode.ID_CARD && currentState == AiDocumentType.TYPE_ID_CARD_BOTH)) && i < (size - 1)) {

                // show first tip, do nothing
                if (layoutIdTypeFirstTip.visibility == View.VISIBLE) {
                    return
                }

                llIDCardSelectedTip.visibility = View.GONE

                val nextState = usefulStateList[i + 1]

                // Entering ID card mode while the first check is pending waits for a tip click to
                // pick the type.
                if (nextState == AiDocumentType.TYPE_ID_CARD_FRONT) {

                    val resetToBothFront = AppSettings.getInstance(context).isItFirstCheck()
                    if (resetToBothFront) {
                        layoutIdTypeFirstTip.visibility = View.VISIBLE
                        return
                    }
                }

                setCurrentSelectedState(usefulStateList[i + 1])

                refreshPanels(false)
                updateIdCardViews()

                return
            }
        }
    }


    /**
     * Mirror of selectNextState one step back, stopping at index 0, with the same first-tip rule
     * when the previous entry is ID_CARD_FRONT.
     */
    fun selectPreviousState() {

        val usefulStateList = getUsefulStateList()
        if (usefulStateList.size <= 1) {
            return
        }
        val size = usefulStateList.size
        for (i in 0 until size) {
            if ((usefulStateList[i] == currentState || (usefulStateList[i].captureMode == CaptureMode.ID_CARD && currentState == AiDocumentType.TYPE_ID_CARD_BOTH)) && i > 0) {

                // show first tip, do nothing
                if (layoutIdTypeFirstTip.visibility == View.VISIBLE) {
                    return
                }

                llIDCardSelectedTip.visibility = View.GONE

                val nextState = usefulStateList[i - 1]

                if (nextState == AiDocumentType.TYPE_ID_CARD_FRONT) {

                    val resetToBothFront = AppSettings.getInstance(context).isItFirstCheck()
                    if (resetToBothFront) {
                        layoutIdTypeFirstTip.visibility = View.VISIBLE
                        return
                    }
                }

                setCurrentSelectedState(usefulStateList[i - 1])

                refreshPanels(false)
                updateIdCardViews()

                return
            }
        }
    }

    /**
     * Applies a requested type. It first resets to TYPE_CREATE_NEW, notifying the listener, so the
     * tab click that follows never sees TYPE_ID_CARD_BOTH. For ID card types, a pending first
     * check stops after the tab click. A positive scanId shows loading and collapses the buttons;
     * otherwise the cover and buttons get the requested type.
     */
    fun selectType(state: AiDocumentType, scanId: Int) {
        setCurrentSelectedState(AiDocumentType.TYPE_CREATE_NEW)

        if (state == AiDocumentType.TYPE_ID_CARD_BOTH || state == AiDocumentType.TYPE_ID_CARD_FRONT) {
            tabIdCardLayout.performClick()
            val isIt1stCheck = AppSettings.getInstance(context).isItFirstCheck()
            if (isIt1stCheck) {
                return
            } else {
                setCurrentSelectedState(DocTypeMapper.normalize(state))

                if (scanId > 0) {

                    updateIdCardViews()
                    idCardTypeCoverView.visibility = View.VISIBLE
                    idCardTypeCoverView.showLoading()
                    onSecondaryButtonClick()
                } else {
                    idCardTypeCoverView.setCameraIDCardType(state.cardType)
                    idCardTypeBottomButtonsView.setCurrentIdType(state)
                }
                return
            }
        } else if (state == AiDocumentType.TYPE_PASSPORT) {
            // Passport follows the same pattern: tab click, then the normalized state, and a
            // positive scanId shows loading and collapses the buttons.
            tabIdPassportLayout.performClick()
            setCurrentSelectedState(DocTypeMapper.normalize(state))

            if (scanId > 0) {
                idCardTypeCoverView.showLoading()
                onSecondaryButtonClick()
            }
        } else {
            // After the reset above, this refreshes for any type except TYPE_CREATE_NEW.
            if (currentState != state) {
                setCurrentSelectedState(DocTypeMapper.normalize(state))

                refreshPanels(false)
                updateIdCardViews()
            }
        }
    }

    /**
     * Runs refreshTabs, then shows the type buttons only in ID_CARD mode outside subType 1, and
     * the cover in any ID_CARD mode.
     */
    fun updateIdCardViews() {
        refreshTabs()
        idCardTypeBottomButtonsView.visibility =
            if (CaptureMode.ID_CARD == currentState.captureMode && currentState.subType != 1) View.VISIBLE else View.GONE
        idCardTypeCoverView.visibility =
            if (CaptureMode.ID_CARD == currentState.captureMode) View.VISIBLE else View.GONE
    }

    fun updateBatchState() {
        // True for a non-empty list, false for null or empty; the panels are redrawn at once.
        batchMode = !aiFileList.isNullOrEmpty()
        refreshPanels(false)
    }

    /**
     * The listener is told before the field changes. Inside onCameraTypeChanged, currentState
     * still holds the previous value and the argument holds the new one.
     */
    private fun setCurrentSelectedState(state: AiDocumentType) {
        listener?.onCameraTypeChanged(state)
        this.currentState = state
    }

    fun updateLevelVisibility() {
        if (AppSettings.getInstance(context).isSlEnabled()) {
            levelView.visibility = View.VISIBLE
        } else {
            levelView.visibility = View.GONE
        }
    }

    /**
     * Swaps a visible bottom tip for the bottom options: if close or import is visible they become
     * INVISIBLE, otherwise VISIBLE, and gallery takes the same value. For subType 1, close, import
     * and bottomTipView are not touched, and oldView is still hidden. Nothing happens when oldView
     * is not visible.
     */
    internal fun replaceView(oldView: View) {
        if (oldView.visibility == View.VISIBLE) {
            val count = bottomOptionCloseLayout.visibility == View.VISIBLE ||
                    bottomOptionImportLayout.visibility == View.VISIBLE
            val visibility = if (count) View.INVISIBLE else View.VISIBLE
            if (currentState.subType != 1) {
                bottomTipView.visibility = View.GONE
                bottomOptionCloseLayout.visibility = visibility
                bottomOptionImportLayout.visibility = visibility
            }
            bottomOptionGalleryLayout.visibility = visibility
            oldView.visibility = View.GONE
        }
    }

    /**
     * The grid gets a size only after setCameraViewSize has stored one.
     */
    fun updateGridVisibility() {
        if (AppSettings.getInstance(context).isGvEnabled()) {
            gridView.visibility = View.VISIBLE
            cameraPreviewSize?.let {
                gridView.setCameraPreviewSize(it)
            }
        } else {
            gridView.visibility = View.GONE
        }
    }

    fun updateImportButton() {
        // Import is only offered when creating a new document with an empty batch
        if (currentRealFunctionType.actionType != ActionType.CREATE_NEW || aiFileList?.isEmpty() != true) {
            // A null aiFileList also hides import, because null?.isEmpty() is not true.
            bottomOptionImportLayout.visibility = View.GONE
        } else {
            // The analytics event fires only when import turns visible, not on each refresh.
            if (bottomOptionImportLayout.visibility != View.VISIBLE) {
                bottomOptionImportLayout.visibility = View.VISIBLE
                AnalyticsLogger.logEvent("fileimport", "fileimport_show_camera")
            }
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    fun updateFlashIcon() {
        // The chosen drawable is set as the view's background, not its image.
        val drawable = if (flashIsOn) context.getDrawable(R.drawable.scan_ic_top_option_flash_open)
        else context.getDrawable(R.drawable.scan_ic_top_option_flash_off)
        topOptionFlashIV.background = drawable
    }

    /**
     * Does nothing for subType 1. Other states show the tip: front and DOC_BATCH get the detected
     * text, back states the back-side text, both-sides states the both-sides text, and any other
     * state keeps the previous text.
     */
    private fun setIDCardSelectedLayout(currentState: AiDocumentType) {
        if (currentState.subType != 1) {
            llIDCardSelectedTip.visibility = View.VISIBLE
            tvIDCardSelectedTip.visibility = View.VISIBLE

            var tip: String? = null
            when (currentState) {
                AiDocumentType.TYPE_ID_CARD_FRONT, AiDocumentType.TYPE_DOC_BATCH -> {
                    tip = context.getString(R.string.f_Detected_id_card)
                }
                AiDocumentType.TYPE_ID_CARD_BACK, AiDocumentType.TYPE_ID_CARD_BACK_RETAKE -> {
                    tip = context.getString(R.string.id_card_back_side_toast)
                }
                AiDocumentType.TYPE_ID_CARD_BOTH, AiDocumentType.TYPE_DOC_BATCH_ID_CARD -> {
                    tip = context.getString(R.string.id_card_both_sides_toast)
                }
                else -> {}
            }


            tip?.let { tvIDCardSelectedTip.setText(tip) }

        }
    }

    internal fun controlFlash() {
        // The listener gets the orientation and the new value, the negation of flashIsOn, before
        // the field flips and the icon is redrawn.
        listener?.onFlashToggled(orientationDegree, !flashIsOn)
        flashIsOn = !flashIsOn
        updateFlashIcon()
    }


    /**
     * Reached from the finish view and as the interface's primary action.
     */
    override fun onPrimaryButtonClick() {
        listener?.onNextClick()
    }

    override fun onSecondaryButtonClick() {

        // Collapses the type buttons and shows the tip for currentState; refreshPanels and
        // selectType call this after showLoading.
        idCardTypeBottomButtonsView.visibility = View.GONE
        setIDCardSelectedLayout(currentState)
    }

    /**
     * Reselects an ID card type from settings: TYPE_ID_CARD_BOTH when the stored id equals its
     * cardType, TYPE_ID_CARD_FRONT otherwise. After the refresh, the buttons' grandchildren and a
     * visible back-side image take the ID card tab's rotation, which rotateControls applies to
     * them only while they are visible.
     */
    fun restoreSelectedState() {
        val settings = AppSettings.getInstance(context)
        val selectedState =
            if (settings.getYsocId() == AiDocumentType.TYPE_ID_CARD_BOTH.cardType) AiDocumentType.TYPE_ID_CARD_BOTH else AiDocumentType.TYPE_ID_CARD_FRONT

        setCurrentSelectedState(selectedState)
        idCardTypeBottomButtonsView.setCurrentIdType(currentState)
        idCardTypeCoverView.setCameraIDCardType(currentState.cardType)

        idCardTypeBottomButtonsView.visibility = View.VISIBLE
        refreshPanels(false)
        updateIdCardViews()



        val viewGroup = idCardTypeBottomButtonsView
        // Rotate the id card type buttons like the tabs
        for (index in 0 until viewGroup.childCount) {
            val groupChildAt = viewGroup.getChildAt(index) ?: throw IndexOutOfBoundsException()
            if (groupChildAt is ViewGroup) {
                for (childIndex in 0 until groupChildAt.childCount) {
                    val childView = groupChildAt.getChildAt(childIndex)
                    childView.rotation = tabIdCardLayout.rotation
                }
            }
        }

        // Match the rotation of the back-side image
        val scanImageBack = idCardTypeCoverView.ivScanIDBack
        if (scanImageBack != null) {
            val visible = scanImageBack.visibility == View.VISIBLE
            if (visible) {
                scanImageBack.rotation = tabIdCardLayout.rotation
            }
        }
    }

    private fun setCameraBts(cameraPreviewSize: Size) {

        // Posted to cameraBtsView's queue, so it runs later on the UI thread; with no bts view
        // nothing is posted.
        cameraBtsView?.post {
            val switchTabBts = findViewById<View>(R.id.switch_tab_bts)

            val viewParams = switchTabBts.layoutParams

            // Height becomes the preview height times 0.25471698, truncated: 2000 gives 509.43 and
            // so 509. For any positive height the scaled value is smaller, so the else branch
            // applies only at 0.
            val distanceHeight = cameraPreviewSize.height
            val distanceHeightPost = (cameraPreviewSize.height * 0.25471698f)
            if (distanceHeight > distanceHeightPost) {
                viewParams.height = distanceHeightPost.toInt()
            } else {
                viewParams.height = distanceHeight
            }
            cameraBtsView?.requestLayout()
        }


    }


    /**
     * Animates tabs, bottom options, top icons, finish and batch preview, plus the type buttons'
     * grandchildren, back-side image and page index when visible. Every view takes the start angle
     * of the first entry, tabOcrLayout, brought into 0 to 360, and the end angle (360 −
     * orientation) mod 360: 90 gives 270, 180 gives 180, 0 gives 0.
     */
    fun rotateControls(orientation: Int) {

        val childViewList: ArrayList<View> =

            arrayListOf( // tabs
                tabOcrLayout,
                tabDocLayout,
                tabIdCardLayout,
                tabIdPassportLayout,
                bottomOptionCloseLayout,
                bottomOptionImportLayout,
                bottomOptionGalleryLayout,
                // top
                topOptionFlashIV,
                topOptionMoreIV,
                // batch finish
                batchFinishView,
                // last card
                batchPreviewContainer
            )

        // id card buttons
        if (idCardTypeBottomButtonsView.visibility == View.VISIBLE) {
            val viewGroup = idCardTypeBottomButtonsView
            for (index in 0 until viewGroup.childCount) {
                val groupChildAt = viewGroup.getChildAt(index) ?: throw IndexOutOfBoundsException()
                if (groupChildAt is ViewGroup) {
                    for (childIndex in 0 until groupChildAt.childCount) {
                        childViewList.add(groupChildAt.getChildAt(childIndex))
                    }
                }
            }
        }

        // back-side image and page index of the id card cover
        val scanImageBack = idCardTypeCoverView.ivScanIDBack
        if (scanImageBack != null) {
            val visible = scanImageBack.visibility == View.VISIBLE
            if (visible) {
                childViewList.add(scanImageBack)
            }
        }
        val idCardPageTip = idCardTypeCoverView.tvPageIndex
        if (idCardPageTip != null) {
            val visible = idCardPageTip.visibility == View.VISIBLE
            if (visible) {
                childViewList.add(idCardPageTip)
            }
        }


        // Before rotation is required, remove the rotation used previously
        for (view in childViewList) {
            view.clearAnimation()
        }

        val startRotation = childViewList[0].rotation
        val newStartRotation = startRotation % 360f
        val normalizedStartRotation = if (newStartRotation < 0) {
            newStartRotation + 360
        } else {
            newStartRotation
        }

        val finalStartRotation = normalizedStartRotation
        val finalEndRotation = (360f - orientation) % 360f
        // Goes the short way round: from 0 to 270 it runs 0 to −90, and from 350 to 90 it runs 350
        // to 450. Rotations may leave 0 to 360, and the modulo above brings the next start back
        // into range.
        val rotationUpdateAnim: ValueAnimator =
            if (Math.abs(finalEndRotation - finalStartRotation) > 180) {
                // Rotate the shorter way round
                val rotationValue =
                    if (finalEndRotation > finalStartRotation) finalEndRotation - 360f else finalEndRotation + 360f
                ValueAnimator.ofFloat(
                    finalStartRotation,
                    rotationValue
                )
            } else {
                ValueAnimator.ofFloat(finalStartRotation, finalEndRotation)
            }

        rotationUpdateAnim.addUpdateListener { animation ->
            val rotation = animation.animatedValue as Float
            for (view in childViewList) {
                view.rotation = rotation
            }
        }
        rotationUpdateAnim.start()

    }

    /**
     * Feeds tilt to the level view while the setting is on; otherwise hides the level, which
     * updateLevelVisibility can show again.
     */
    override fun onTilt(x: Float, y: Float) {
        if (AppSettings.getInstance(context).isSlEnabled()) {
            levelView.onTilt(x, y)
        } else {
            levelView.visibility = View.GONE
        }

    }

    /**
     * Called by the type buttons and by refreshPanels: points the cover at the chosen card type
     * and maps the code to a state through DocTypeMapper.fromCode, notifying the listener.
     */
    override fun onIdCardTypeSelected(idcardType: Int) {

        idCardTypeCoverView.setCameraIDCardType(idcardType)


        // record currentState
        val newCurrentState = DocTypeMapper.fromCode(idcardType)
        setCurrentSelectedState(newCurrentState)
    }

}
