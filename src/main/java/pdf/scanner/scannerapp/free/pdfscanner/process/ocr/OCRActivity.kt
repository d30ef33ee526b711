/*
 * Shows the text recognized from one scanned page beside the page image, lets the user edit it,
 * and keeps every edit in the page's OcrResult as manualText. initViews reads the flow type from
 * the intent and loads the page (ocrItem) and its document (sourceItem) from either the cache
 * helper or the file repository. initData then binds the views and reads that ocrItem, either
 * showing its stored text or starting recognition with ocrAiFilePic. New results arrive through
 * updateAiFileInfo and language changes through onActivityResult; each refreshes the text, the
 * language label and the copy and export buttons.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.ocr

import ads.InitCallback
import app.ads.InterstitialDialogHelper
import app.cachefile.CacheFileHelper
import app.http.plugins.ClickHandler
import app.config2.AppRateManager
import copy.CopyClickAction
import app.crop.detect.ClickActionHandler
import app.crop.detect.ClickRouter
import dialog.RoundProgressDialog
import app.clicklisteners.StoragePermissionDialog
import document.ActionType
import guide.ViewClickAction
import app.editdata.OcrResult
import menu.TextMenuClickListener
import ai.file.model.AiDocument
import ai.file.model.AiFile
import motion.NativeAdCallback
import app.ocr.BaseOCRActivity
import app.ocr.ClickAction
import app.ocr.OcrFailDialog
import app.ocr.RootLayoutListener
import app.ai.document.showAiDocumentWithRotation as showAiDocument
import app.ocr2.OcrLanguage
import app.ocr2.OcrResult as RecognizedText
import app.ocr2.toLanCode
import app.data.AppSettings
import app.data.FileDataRepo
import engine.UiEventHandler4
import app.time.MonotonicClock
import analytics.EventLogger
import app.util4.AnalyticsLogger
import app.util4.CameraTakeHelper
import utils.throttleClicksWithViewTag
import app.clicklisteners.DimmedDialog
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import app.ocr.saveEditResultCoroutine
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.a.PhotoView
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.view.CopiedTextView
import kotlin.jvm.internal.Ref.IntRef as B_2
import kotlinx.coroutines.CoroutineExceptionHandler
import java.io.IOException

class OCRActivity : BaseOCRActivity() {
    lateinit var rootView: View

    lateinit var titleTV: AppCompatTextView
    lateinit var closeButton: View
    lateinit var photoView: PhotoView
    lateinit var lanListTV: AppCompatTextView
    lateinit var contentET: CopiedTextView
    lateinit var clearButton: AppCompatImageView

    lateinit var ocrCloseButton: View
    lateinit var copyViewGroup: ViewGroup
    lateinit var exportViewGroup: ViewGroup

    /**
     * Chooses where the page and document are loaded from. It is read from the "ei_ft" extra and
     * is 3 when the extra is absent; initViews handles values 1 to 5, and onPause also tests for
     * 4.
     */
    var flowType = 3

    /** The bottom bar (copy, export), hidden while the keyboard is open. */
    lateinit var bottomView: View

    /** The page image block and the show/hide-image option. */
    lateinit var photoViewAnchorView: View
    lateinit var viewOptionTV: AppCompatTextView
    lateinit var viewOptionIV: AppCompatImageView

    /** The save on "done" runs under this job. */
    val job: Job = SupervisorJob()

    var progressDialog4: DimmedDialog? = null

    /** Save options handed to the scan flow when the result is saved (none chosen here). */
    var saveOption: Any? = null

    var sourceItem: AiDocument? = null
    var ocrItem: AiFile? = null

    /**
     * Stays null unless the intent carries the "ei_io_ab" extra, in which case it holds that flag.
     */
    var testFilterEnabled: Boolean? = null

    var roundProgressDialog: RoundProgressDialog? = null

    /**
     * Handles failures of coroutines started with this handler. An IOException closes the round
     * progress dialog and opens the storage permission dialog; any other exception is thrown again
     * rather than swallowed.
     */
    val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        when (exception) {
            is IOException -> {
                roundProgressDialog?.dismissSafely()

                StoragePermissionDialog.create(this@OCRActivity).show()
            }
            else -> {
                throw exception
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_ocr
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request 101 is handled, and any result code not matched below is ignored.
        when (requestCode) {
            101 -> {
                when (resultCode) {
                    // These result codes are passed back to the caller unchanged, and this screen
                    // closes.
                    317, 315 -> {
                        setResult(resultCode)
                        finish()
                    }
                    // The page image is drawn again and recognition reruns on it.
                    314 -> {
                        ocrItem?.let {
                            showAiDocument(photoView, this, it)
                        }

                        ocrItem?.let {
                            ocrAiFilePic(it)
                        }
                    }
                    // The returned language codes become manualLanCodeList, with an OcrResult
                    // created first if the page has none, so the label and later reads use them.
                    // Without the "esl_olc" list, recognition still reruns and the label is still
                    // refreshed.
                    231 -> {
                        val langCodeList = data?.getStringArrayListExtra("esl_olc")
                        if (langCodeList != null) {
                            ocrItem?.apply {
                                if (ocrResult == null) {
                                    ocrResult = OcrResult()
                                }

                                ocrResult?.manualLanCodeList = ArrayList(langCodeList)
                            }
                        }

                        ocrItem?.let {
                            ocrAiFilePic(it)
                        }

                        updateLanguageLabel()
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()

        // Outside flow 4, bit 2 of the rating mask is cleared only if it is set. A mask of 6
        // becomes 6 xor 2 = 4, while a mask of 5 has the bit clear and is left alone; without the
        // test, xor would set the bit instead.
        if (flowType != 4) {
            val rate = AppRateManager.getInstance(this)
            if ((rate.getMask() and 2) != 0) {
                rate.setMask(rate.getMask() xor 2)
            }
        }
    }

    override fun initViews() {
        flowType = intent.getIntExtra("ei_ft", 3)

        when (flowType) {
            // Flows 3 and 1 look the page up by the "es_frp" path in the cache and take the
            // cache's current document.
            3 -> {
                val srcPath = intent.getStringExtra("es_frp")
                if (srcPath != null) {
                    ocrItem = CacheFileHelper.getInstance(this).findAiFileByPath(srcPath)
                }

                sourceItem = CacheFileHelper.getInstance(this).currentDocument
            }
            // Flow 2 takes the page from the cache but loads the document from the repository, and
            // only when "el_adi" is present; otherwise sourceItem stays null.
            2 -> {
                val srcPath = intent.getStringExtra("es_frp")
                if (srcPath != null) {
                    ocrItem = CacheFileHelper.getInstance(this).findAiFileByPath(srcPath)
                }

                val srcDocId: Long? = if (intent.hasExtra("el_adi")) {
                    intent.getLongExtra("el_adi", -1)
                } else {
                    null
                }
                if (srcDocId != null) {
                    sourceItem = FileDataRepo.getInstance(this)
                        .findDocumentById(srcDocId)
                }
            }
            1 -> {
                val srcPath = intent.getStringExtra("es_frp")
                if (srcPath != null) {
                    ocrItem = CacheFileHelper.getInstance(this).findAiFileByPath(srcPath)
                }

                sourceItem = CacheFileHelper.getInstance(this).currentDocument

                // Flow 1 cannot go on without a page, so it opens the main screen, and the return
                // skips the rest of initViews.
                if (ocrItem == null) {
                    MainActivity.start(this)
                    finish()
                    return
                }

                InitCallback.instance().setListener(this)
                InterstitialDialogHelper.instance().setListener(this)

                val actionType = ActionType.CREATE_NEW

                // Each pre-show event is logged only when the helper allows saving for a new
                // document.
                if (CameraTakeHelper.canSaveNewFile(this, actionType)) {
                    EventLogger.log("ocr_new_uv", "ocr_new_pre_show")
                }

                if (CameraTakeHelper.canSaveCameraTake(this, actionType)) {
                    EventLogger.log("ocr_uv", "ocr_pre_show")
                }
            }
            // Flows 4 and 5 load the saved page by id from the repository; a missing "el_afi"
            // extra gives id 0.
            4, 5 -> {
                val ocrId: Long = intent.getLongExtra("el_afi", 0)
                ocrItem = FileDataRepo.getInstance(this)
                    .findFileById(ocrId)

                val srcDocId: Long? = if (intent.hasExtra("el_adi")) {
                    intent.getLongExtra("el_adi", -1)
                } else {
                    null
                }
                if (srcDocId != null) {
                    sourceItem = FileDataRepo.getInstance(this)
                        .findDocumentById(srcDocId)
                }
            }
        }

        EventLogger.log("ocr_result", "ocrresult_show")

        AppSettings.instance(this).spBitmapTarget = 3

        if (intent.hasExtra("ei_io_ab")) {
            val useNewFilter = intent.getBooleanExtra("ei_io_ab", false)
            testFilterEnabled = useNewFilter

            AnalyticsLogger.logTestNewUv(
                "test_filter_show_" + if (useNewFilter) "Y" else "N"
            )
        }
    }

    override fun initData() {
        rootView = findViewById(R.id.rootView)
        lanListTV = findViewById(R.id.lanListTV)
        photoView = findViewById(R.id.crop_photo_view)
        closeButton = findViewById(R.id.closeButton)
        titleTV = findViewById(R.id.titleTV)
        clearButton = findViewById(R.id.clearButton)
        contentET = findViewById(R.id.contentET)
        ocrCloseButton = findViewById(R.id.ocrCloseButton)
        bottomView = findViewById(R.id.bottomView)
        photoViewAnchorView = findViewById(R.id.photoViewAnchorView)
        viewOptionTV = findViewById(R.id.viewOptionTV)
        viewOptionIV = findViewById(R.id.viewOptionIV)

        val viewJPG = findViewById<View>(R.id.viewJPG)
        throttleClicksWithViewTag(ClickAction(this, 0), viewJPG)

        val backButton = findViewById<View>(R.id.backButton)
        throttleClicksWithViewTag(ClickHandler(this, 4), backButton)

        val viewEdit = findViewById<View>(R.id.viewEdit)
        throttleClicksWithViewTag(CopyClickAction(this, 2), viewEdit)

        copyViewGroup = findViewById(R.id.copyViewGroup)
        exportViewGroup = findViewById(R.id.exportViewGroup)

        val copyViewGroup = findViewById<View>(R.id.copyViewGroup)
        throttleClicksWithViewTag(ViewClickAction(this, 2), copyViewGroup)

        val exportViewGroup = findViewById<View>(R.id.exportViewGroup)
        throttleClicksWithViewTag(UiEventHandler4(this), exportViewGroup)

        val lanListLayout = findViewById<View>(R.id.lanListLayout)
        throttleClicksWithViewTag(ClickActionHandler(this, 3), lanListLayout)

        val ocrActionView = findViewById<View>(R.id.ocrActionView)
        throttleClicksWithViewTag(ClickRouter(this, 4), ocrActionView)

        // shared between the first post and the global layout listener
        val layoutRef = B_2()
        rootView.post(NativeAdCallback(1, layoutRef, this))
        rootView.viewTreeObserver.addOnGlobalLayoutListener(RootLayoutListener(this, layoutRef))

        updateLanguageLabel()

        // Stored text is shown directly. When nothing has been detected yet, recognition starts,
        // and the text arrives later through updateAiFileInfo. Manual text is chosen over detected
        // text, so earlier edits survive reopening the screen.
        ocrItem?.let {
            if (it.ocrResult?.detectText == null) {
                ocrAiFilePic(it)
            } else {
                val contentText = it.ocrResult?.manualText ?: it.ocrResult?.detectText ?: ""

                // When the chosen text is empty, whether nothing was detected or it was edited
                // down to nothing, the failure dialog opens, and the empty text is still set
                // below.
                if (contentText.isEmpty()) {
                    val failDialog = OcrFailDialog(this, this)
                    failDialog.setup()
                    failDialog.show()
                }

                contentET.setText(
                    if (it.ocrResult?.manualText != null) {
                        it.ocrResult?.manualText ?: ""
                    } else {
                        it.ocrResult?.detectText ?: ""
                    }
                )
            }
        }


        // The watcher is added after the first setText, so loading the stored text does not write
        // it back. From here on, every edit and any later setText is copied into manualText, and
        // the buttons are refreshed.
        contentET.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                editable ?: return
                val s = editable.toString()

                ocrItem?.apply {
                    if (ocrResult == null) {
                        ocrResult = OcrResult()
                    }
                    ocrResult?.manualText = s
                }
                updateButtons()
            }
        })

        contentET.setOnTextMenuItemClickListener(TextMenuClickListener(this))

        ocrItem?.let {
            showAiDocument(photoView, this, it)
        }

        updateButtons()
    }

    /**
     * Copy and export are enabled at full opacity only when recognition has run (detectText is not
     * null) and the chosen text, manual before detected, is not empty; otherwise they are disabled
     * at half opacity. For example, detectText "abc" with manualText "" disables both, because the
     * empty manual text is the one chosen. Nothing changes while ocrItem is null.
     */
    fun updateButtons() {
        val item = ocrItem ?: return

        val b1 = if (item.ocrResult?.detectText != null) {
            val text = item.ocrResult?.manualText ?: item.ocrResult?.detectText ?: ""

            text.isNotEmpty()
        } else {
            false
        }

        copyViewGroup.alpha = if (b1) {
            1f
        } else {
            0.5f
        }
        copyViewGroup.isEnabled = b1

        // Export is tested exactly the same way as copy.
        val b2 = if (item.ocrResult?.detectText != null) {
            val text = item.ocrResult?.manualText ?: item.ocrResult?.detectText ?: ""

            text.isNotEmpty()
        } else {
            false
        }

        exportViewGroup.alpha = if (b2) {
            1f
        } else {
            0.5f
        }
        exportViewGroup.isEnabled = b2
    }

    /**
     * Removes the source document from the repository whenever one is set. Before that, a document
     * that is neither the cache's current document nor shared logs a share event if it is at most
     * 86400000 ms (24 hours) old; one created 3 hours earlier qualifies. The new-share event is
     * logged when the document id matches the id kept in settings, and the old-share event
     * otherwise.
     */
    fun saveResult() {
        sourceItem?.let { document ->
            if (document != CacheFileHelper.getInstance(this).currentDocument && !document.isShared()) {
                val currentTime = MonotonicClock.nowMillis()
                val sharedMillis = currentTime - document.createTime

                if (sharedMillis <= 86400000L) {
                    val appSettings = AppSettings.instance(this)

                    if (appSettings.getPlCnfcdId() == document.docId) {
                        AnalyticsLogger.logNewShare("new_share_ocr")
                    } else {
                        AnalyticsLogger.logOldShare("old_share_ocr")
                    }
                }
            }

            FileDataRepo.getInstance(this).removeDocument(document)
        }
    }

    /**
     * The base handling runs first, then the shown text is rebuilt from the page, so manual text
     * still wins over a new detection. This setText also fires the watcher, which stores the same
     * text as manualText.
     */
    override fun updateAiFileInfo(result: RecognizedText) {
        super.updateAiFileInfo(result)

        ocrItem?.let {
            val contentText = it.ocrResult?.manualText ?: it.ocrResult?.detectText ?: ""

            if (contentText.isEmpty()) {
                val failDialog = OcrFailDialog(this, this)
                failDialog.setup()
                failDialog.show()
            }

            contentET.setText(contentText)
        }

        updateLanguageLabel()

        updateButtons()
    }

    /** "Done": the edit is saved the way the flow that opened this screen expects, then the screen closes. */
    suspend fun saveAndTransport() {
        saveEditResultCoroutine()
    }

    /**
     * The buttons are refreshed after the base error handling, so their state matches the text
     * after a failed recognition.
     */
    override fun showOcrError() {
        super.showOcrError()

        updateButtons()
    }

    fun updateLanguageLabel() {
        val s = getLanguageNames().joinToString(",")
        lanListTV.text = s
    }

    /**
     * Returns language codes rather than display names, taken from the first source that is
     * non-empty: the page's manual codes, then its detected codes, then the languages saved in
     * settings mapped through toLanCode, and finally English alone. Because ?: tests only for
     * null, an empty manual list hides the detected list and falls through to settings. Every path
     * assigns a new list before the return, so the !! cannot fail.
     */
    fun getLanguageNames(): ArrayList<String> {
        var languageCodeList: ArrayList<String>? = null

        ocrItem?.let {
            val codes = it.ocrResult?.manualLanCodeList ?: it.ocrResult?.detectLanCodeList ?: ArrayList()

            if (codes.isNotEmpty()) {
                languageCodeList = ArrayList(codes)
            }
        }

        if (languageCodeList == null) {
            val languages = AppSettings.instance(this).getOcrLanguages()

            languageCodeList = if (!languages.isNullOrEmpty()) {
                languages
            } else {
                arrayListOf(OcrLanguage.EN)
            }.map {
                it.toLanCode()
            }.let {
                ArrayList(it)
            }
        }

        return languageCodeList!!
    }

    companion object {
        const val NO_FLAG = 0

    }
}
