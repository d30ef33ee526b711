/*
 * Shows the cached pages of the current document in a pager with a thumbnail strip, and lets the
 * user keep or leave out each page. onCreate drops pages that have neither a raw image nor a
 * processing picture and deletes them from the cache. It then fills pages and photoItems in the
 * same order, so one index addresses both. The check mark flips the selected flag of the page at
 * currentPosition. Both Back and Done delete every unselected page from the cache, and Done
 * finishes only while some page is still selected.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.capture.preview

import analytics.EventLogger
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.ads2.BaseStatusBarActivity
import app.cachefile.CacheFileHelper
import app.clicklisteners.PageIndicatorBaseDialog
import document.AiDocumentType
import document.DocTypeMapper
import app.log.ErrorLogger
import ai.file.model.AiFile
import app.preview.PhotoPagerAdapter
import pdf.scanner.scannerapp.free.pdfscanner.R
import media.PhotoItem
import photopreview.ImportClickListener
import photopreview.OptionClickListener
import photopreview.PhotoThumbAdapter
import photopreview.PreviewPageChangeListener
import photopreview.SettingsClickListener
import kotlinx.coroutines.Job
import app.util4.setDefaultThrottledClickListener
import app.util4.setThrottledClickListener

/**
 * Preview photos taken from camera.
 *
 */
@SuppressLint("SetTextI18n")
class CacheAiDocumentPhotoPreviewActivity : BaseStatusBarActivity() {

    private lateinit var positionTV: TextView
    private lateinit var selectStateIV: ImageView
    var photoViewPager: ViewPager2? = null
    lateinit var photoThumbRCV: RecyclerView
    private lateinit var tvDone: AppCompatTextView
    lateinit var photoThumbRCVAdapter: PhotoThumbAdapter
    lateinit var photoVPAdapter: PhotoPagerAdapter
    /**
     * Replaced in initViews from the "rs_cadt" extra; onCreate uses it to decide whether Done is
     * shown.
     */
    private var documentType = AiDocumentType.TYPE_CREATE_NEW
    var imageLoader: PageIndicatorBaseDialog? = null
    private var pageChangeListener: PreviewPageChangeListener? = null

    /**
     * Both the pager and thumbnail adapters read this list; entry i describes pages[i].
     */
    val photoItems = ArrayList<PhotoItem>()
    var pages = ArrayList<AiFile>()

    /**
     * Index of the shown page in photoItems and pages; the position text and the check mark act on
     * it.
     */
    var currentPosition = DEFAULT_POSITION
    /** The delete or jump still running from a thumbnail tap; taps wait for it. */
    var viewBinding: Job? = null
    override fun getLayoutId() = R.layout.activity_camera_preview

    override fun initViews() {
       // When the extra is absent, the code of TYPE_CREATE_NEW is passed to the mapper instead.
       documentType = DocTypeMapper.fromCode(intent.getIntExtra("rs_cadt", AiDocumentType.TYPE_CREATE_NEW.code))
    }

    override fun initData() {

    }


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        positionTV = findViewById<TextView>(R.id.positionTextView)
        selectStateIV = findViewById<ImageView>(R.id.selectStateImageView)
        photoViewPager = findViewById<ViewPager2>(R.id.photoViewPager)
        photoThumbRCV = findViewById<RecyclerView>(R.id.photoThumbRecyclerView)
        tvDone = findViewById<AppCompatTextView>(R.id.doneTextView)

        // Doc kinds whose ordinal is 0, 1 or 2 hide the Done text, though its click listener is
        // still attached below.
        if (DocTypeMapper.toDocKind(documentType).ordinal <= 2) {
            tvDone.visibility = View.GONE
        }
        val currentDoc = CacheFileHelper.getInstance(this@CacheAiDocumentPhotoPreviewActivity).currentDocument
        val list = currentDoc?.resolvedAiFiles
        // No current document, or a document without files, leaves nothing to preview.
        if (list.isNullOrEmpty()) {
            finish()
            return
        }
        val validFiles = ArrayList<AiFile>()
        val invalidFiles = ArrayList<AiFile>()
        // A page is kept if it has a raw image or a non-empty processing path; the rest are
        // collected for deletion.
        for (i in list.indices) {
            val aiFile = list.getOrNull(i) ?: continue
            if (aiFile.hasRawImage(this) || !aiFile.processingPicPath.isNullOrEmpty()) {
                validFiles.add(aiFile)
            } else {
                invalidFiles.add(aiFile)
            }
        }
        // One event is logged for the whole batch, then each unusable page is removed from the
        // cache.
        if (invalidFiles.isNotEmpty()) {
            EventLogger.logEvent("exception", "cache page save2")
            for (i in invalidFiles.indices) {
                val invalidFile = invalidFiles.getOrNull(i) ?: continue
                CacheFileHelper.getInstance(this).deleteAiFile(invalidFile)
            }
        }
        
        // Every page was unusable, so there is nothing left to show.
        if (validFiles.isEmpty()) {
            finish()
            return
        }
        photoItems.clear()
        // Both adapters get the same photoItems list, so the items added below appear once the
        // notifyDataSetChanged calls run.
        photoThumbRCVAdapter = PhotoThumbAdapter(this@CacheAiDocumentPhotoPreviewActivity, photoItems, this@CacheAiDocumentPhotoPreviewActivity)
        photoVPAdapter = PhotoPagerAdapter(this@CacheAiDocumentPhotoPreviewActivity,
            photoItems)

        pageChangeListener = PreviewPageChangeListener(this@CacheAiDocumentPhotoPreviewActivity)

        EventLogger.logEvent("camera", "camera_imgview_show")
        findViewById<View>(R.id.settingButton)
            .setDefaultThrottledClickListener(SettingsClickListener(this@CacheAiDocumentPhotoPreviewActivity, 0))

        findViewById<View>(R.id.doneTextView).setDefaultThrottledClickListener(
            ImportClickListener(this@CacheAiDocumentPhotoPreviewActivity, 0)
        )

        photoViewPager?.apply {
            adapter = photoVPAdapter
        }
        // Copied to a local so the nullable field can be passed on after the null check.
        val pageChangeListener = pageChangeListener
        pageChangeListener?.let {
            photoViewPager?.registerOnPageChangeCallback(pageChangeListener)
        }
        photoThumbRCV.apply {
            adapter = photoThumbRCVAdapter
            // Exceptions thrown while laying out thumbnails are logged under "olc" instead of
            // crashing the screen.
            layoutManager = object : LinearLayoutManager(this@CacheAiDocumentPhotoPreviewActivity, LinearLayoutManager.HORIZONTAL, false) {
                override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
                    try {
                        super.onLayoutChildren(recycler, state)
                    } catch (e: Exception) {
                        ErrorLogger.logError("olc", e)
                    }
                }
            }
            itemAnimator = null
        }

        pages = validFiles
        // Each kept file adds exactly one item: the raw image path when there is one, otherwise
        // processingPicPath, which the filter above ensured is non-empty. This keeps photoItems
        // aligned with pages.
        for (aiFile in validFiles) {
            if (aiFile.hasRawImage(this)) {
                val path = aiFile.getRawImagePath(this)
                photoItems.add(PhotoItem(aiFile.fileId, "", path, true))
            } else {
                val path = aiFile.processingPicPath
                if (path != null) {
                    photoItems.add(PhotoItem(aiFile.fileId, "", path, true))
                }
            }
        }

        // ViewPager2 holds its pages in an internal RecyclerView as child 0; the type check leaves
        // any other child alone.
        photoViewPager?.getChildAt(0)?.let {
            if (it is RecyclerView) {
                try {
                    val recyclerview = it
                    recyclerview.recycledViewPool.clear()
                    // 禁用 RecyclerView 的 Change Animation
                    recyclerview.itemAnimator = null
                } catch (e: Exception) {
                    ErrorLogger.logError("rvpc", e)
                }
            }
        }
        photoThumbRCVAdapter.notifyDataSetChanged()
        photoVPAdapter.notifyDataSetChanged()

        // Opens on the last page: with 3 pages, currentPosition becomes 2 and the text reads 3/3.
        if (photoVPAdapter.itemCount > 0) {
            currentPosition = if (pages.isEmpty()) DEFAULT_POSITION else pages.size - 1
            photoViewPager?.setCurrentItem(currentPosition, false)
            photoThumbRCV.scrollToPosition(currentPosition)
        }

        // The check mark uses a 600 ms throttle instead of the default one.
        selectStateIV.setThrottledClickListener(
            600,
            OptionClickListener(this@CacheAiDocumentPhotoPreviewActivity, 0)
        )
        updatePositionText()
        updateDoneButton()
    }

    /**
     * Back also deletes every page left unselected before the activity closes.
     */
    override fun onBackPressed() {
        discardUnselectedPhotos()
        super.onBackPressed()
    }

    /**
     * Removes the callback registered in onCreate; when onCreate returned early, the listener is
     * still null and this step is skipped.
     */
    override fun onDestroy() {
        pageChangeListener?.let {
            photoViewPager?.unregisterOnPageChangeCallback(it)
        }
        super.onDestroy()
    }

    /**
     * Show the current position and the selected state of the photo there.
     */
    fun updatePositionText() {
        // The count is written before the range check, so it updates even when currentPosition is
        // outside the list.
        positionTV.text = "${(currentPosition + 1)}/${photoItems.size}"
        if (currentPosition < 0 || currentPosition >= photoItems.size) {
            return
        }
        selectStateIV.isSelected = photoItems[currentPosition].selected
    }

    /**
     * Change done button's text and icon color based on whether any photo is selected.
     */
    fun updateDoneButton() {
        // With no page selected, the text and its drawables are dimmed to translucent white;
        // otherwise they are full white.
        tvDone.setTextColor(Color.parseColor(if (isNoPhotoSelected()) "#88FFFFFF" else "#FFFFFFFF"))
        tvDone.compoundDrawables.forEach {
            it?.setTint(Color.parseColor(if (isNoPhotoSelected()) "#88FFFFFF" else "#FFFFFFFF"))
        }
    }

    /** The check mark: the page shown is kept or left out. */
    fun toggleCurrentSelection() {
        // Out-of-range positions are ignored; only the changed thumbnail is rebound before the
        // text and Done button refresh.
        if (currentPosition < 0 || currentPosition >= photoItems.size) return
        photoItems[currentPosition].selected = !photoItems[currentPosition].selected
        photoThumbRCVAdapter.notifyItemChanged(currentPosition)
        updatePositionText()
        updateDoneButton()
    }

    /** Done: with at least one page kept, the others are dropped and the camera goes on (1232). */
    fun finishWithSelection() {
        // With nothing selected the tap does nothing, so Done never leaves with zero pages.
        if (isNoPhotoSelected()) return
        discardUnselectedPhotos()
        setResult(1232)
        finish()
    }

    private fun discardUnselectedPhotos() {
        // Note: please DO NOT use forEachIndexed.
        for (index in photoItems.indices.reversed()) {
            if (photoItems[index].selected) {
                continue
            }
            CacheFileHelper.getInstance(this).deleteAiFile(pages[index])
        }
    }

    private fun isNoPhotoSelected(): Boolean {
        // forEach is inline, so return false leaves the whole function at the first selected item;
        // an empty list yields true.
        photoItems.forEach { photoItem ->
            if (photoItem.selected) {
                return false
            }
        }
        return true
    }

    companion object {
        private const val DEFAULT_POSITION = 0
    }
}
