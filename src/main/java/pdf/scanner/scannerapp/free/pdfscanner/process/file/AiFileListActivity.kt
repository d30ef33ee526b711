/*
 * Shows the pages of one stored document in a swipeable pager and hosts the per-page actions. The
 * document id and starting page come from the launching intent, and loadDocument reads the
 * document from FileDataRepo, sorts its pages and fills the pager. The page-change callback and
 * updatePageIndicator keep mIndex, the "n/total" text and the title in step with the pager.
 * Results returned from other screens mark the cache dirty and reload the document, so edits made
 * elsewhere appear here.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.file

import ai.document.actions.ActivityActionHandler
import ai.document.actions.ActivityActionRouter
import ai.document.actions.ActivityClickAction
import ai.document.actions.ActivityNavClickListener
import ai.document.actions.ActivityToggleClickListener
import ai.document.actions.AiFileListAdapter
import ai.document.actions.ClickActionHandler
import ai.document.actions.ClickDeleteCoroutine
import ai.document.actions.PageIndexLayoutListener
import ai.document.actions.ViewClickHandler
import ai.file.model.AiDocument
import ai.file.model.AiFile
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import app.ai.document.getDisplayName
import app.ai.document.getSortedFiles
import app.ai.document.saveToGallery
import app.cachefile.CacheFlags
import app.click.ButtonActionLambda
import app.click.ClickHandlerLambda
import app.click.ViewClickHandler2
import app.click.ViewDelayedActionHandler
import app.click.ViewEventHandler
import app.clicklisteners.DimmedDialog
import app.data.FileDataRepo
import app.details.menu.ImageDetailsDialog
import app.ocr.BaseOCRActivity
import app.util4.setDefaultThrottledClickListener
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.R

/**
 * The page viewer ("img_details"): swipes through the pages of one document (extra el_adi, first
 * page ei_afp) and offers note, OCR, rotate, sign, edit, delete, share, save and the details menu.
 */
class AiFileListActivity : BaseOCRActivity(), ImageDetailsDialog.DetailsListener {

    companion object {
        const val INITIAL_PAGE_INDEX = 0
    }

    var document: AiDocument? = null
    /**
     * The same nullable value as document, under another name.
     */
    val currentFile: AiDocument? get() = document
    val fileList = ArrayList<AiFile>()
    /**
     * The zero-based page shown; swipes update it, and loadDocument and updatePageIndicator(true)
     * clamp it to the list.
     */
    var mIndex = INITIAL_PAGE_INDEX
    var mPicAdapter: AiFileListAdapter? = null
    var loadingDialog: DimmedDialog? = null

    lateinit var picVP: ViewPager2
    lateinit var pageIndexTV: TextView
    private lateinit var titleTV: TextView

    override fun getLayoutId(): Int = R.layout.activity_ai_file_list

    override fun initViews() {
        picVP = findViewById(R.id.vp_pic)
        pageIndexTV = findViewById(R.id.tv_page_index)
        titleTV = findViewById(R.id.tv_title)
        // Back and the action buttons are throttled, while previous and next use a plain click
        // listener.
        findViewById<View>(R.id.iv_back).setDefaultThrottledClickListener { ActivityClickAction(this, 0).invoke(it) }
        findViewById<View>(R.id.iv_previous).setOnClickListener(ActivityNavClickListener(this, 0))
        findViewById<View>(R.id.iv_next).setOnClickListener(ActivityToggleClickListener(this, 0))
        findViewById<View>(R.id.ll_note).setDefaultThrottledClickListener { ActivityActionRouter(this, 0).invoke(it) }
        findViewById<View>(R.id.ll_ocr).setDefaultThrottledClickListener { ActivityActionHandler(this, 0).invoke(it) }
        findViewById<View>(R.id.ll_rotate).setDefaultThrottledClickListener { ViewClickHandler2(this, 1).invoke(it) }
        findViewById<View>(R.id.ll_sign).setDefaultThrottledClickListener { ClickActionHandler(this, 0).invoke(it) }
        findViewById<View>(R.id.ll_edit).setDefaultThrottledClickListener { ViewClickHandler(this, 0).invoke(it) }
        findViewById<View>(R.id.ll_delete).setDefaultThrottledClickListener { ViewDelayedActionHandler(this, 1).invoke(it) }
        findViewById<View>(R.id.ll_share).setDefaultThrottledClickListener { ViewEventHandler(this, 1).invoke(it) }
        findViewById<View>(R.id.ll_save).setDefaultThrottledClickListener { ButtonActionLambda(this, 1).invoke(it) }
        findViewById<View>(R.id.iv_more).setDefaultThrottledClickListener { ClickHandlerLambda(this, 1).invoke(it) }
        picVP.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Keeps mIndex following swipes, so the indicator and title match the visible
                // page.
                mIndex = position
                updatePageIndicator(false)
            }
        })
        picVP.addOnLayoutChangeListener(PageIndexLayoutListener(this))
    }

    override fun initData() {
        // A missing extra starts at page 0; an out-of-range value is clamped in loadDocument.
        mIndex = intent.getIntExtra("ei_afp", INITIAL_PAGE_INDEX)
        loadDocument()
    }

    /** Reads the document again and shows its pages in the order of the page grid. */
    private fun loadDocument() {
        // A missing id extra looks up id 0; a null result closes the screen below.
        val doc = FileDataRepo.getInstance(this).findDocumentById(intent.getLongExtra("el_adi", 0L))
        document = doc
        // Closing here before touching the adapter lets the rest of the method assume at least one
        // page.
        if (doc == null || doc.aiFileList.isEmpty()) {
            finish()
            return
        }
        // The list is refilled in place because the adapter is handed this same list object.
        fileList.clear()
        fileList.addAll(doc.aiFileList.getSortedFiles(this))
        // Clamps a stale index, e.g. mIndex 5 with 3 pages becomes 2; a negative index also
        // becomes lastIndex.
        if (mIndex !in fileList.indices) mIndex = fileList.lastIndex
        val adapter = mPicAdapter ?: AiFileListAdapter(this).also { mPicAdapter = it }
        adapter.files = fileList
        // The first load attaches the adapter, and later reloads only notify it, so the pager
        // keeps one adapter instance.
        if (picVP.adapter == null) picVP.adapter = adapter else adapter.notifyDataSetChanged()
        picVP.setCurrentItem(mIndex, false)
        // Called directly because moving to the page already shown does not fire onPageSelected.
        updatePageIndicator(false)
    }

    /**
     * Reads the pager's position, not mIndex; null when the list is empty.
     */
    fun getCurrentItem(): AiFile? = fileList.getOrNull(picVP.currentItem)

    /** Shows "n/total" and the page name; after a deletion the pager position is re-read. */
    fun updatePageIndicator(afterRemove: Boolean) {
        if (afterRemove) {
            // After a removal the pager may point past the shrunken list. With an empty list this
            // gives -1, so the text reads "0/0" and the title is blank.
            mIndex = picVP.currentItem.coerceAtMost(fileList.lastIndex)
        }
        // One-based for display: index 0 of 4 pages shows "1/4".
        pageIndexTV.text = "${mIndex + 1}/${fileList.size}"
        val doc = document
        val file = fileList.getOrNull(mIndex)
        titleTV.text = if (doc != null && file != null) file.getDisplayName(doc) else ""
    }

    suspend fun deleteFile(file: AiFile) {
        // Suspends until the delete routine finishes, so callers must run inside a coroutine.
        ClickDeleteCoroutine(this, file).run()
    }

    fun saveToGallery() {
        // Does nothing when there is no current page or no document.
        val file = getCurrentItem() ?: return
        val doc = document ?: return
        // Runs on the activity's coroutine scope. The unqualified three-argument call resolves to
        // the imported helper, not this no-argument member.
        launch { saveToGallery(file, doc, this@AiFileListActivity) }
    }

    override fun onConfirm() {
        // Redraws the indicator and title from the data in memory, without reading the document
        // again.
        updatePageIndicator(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Filter, signature, OCR and retake all come back here; the pages are read again.
        if (requestCode == 151 || resultCode != Activity.RESULT_CANCELED) {
            // Flags cached data as stale before the pages are read again.
            CacheFlags.getInstance().dirty = true
            loadDocument()
        }
    }
}
