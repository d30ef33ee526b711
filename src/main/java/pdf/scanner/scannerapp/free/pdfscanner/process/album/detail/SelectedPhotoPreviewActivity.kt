/*
 * Shows the photos currently selected in AlbumCache in a pager with a horizontal thumbnail strip,
 * letting the user deselect or reselect each before confirming. initViews takes the selected list,
 * builds both adapters and the page listener and logs that the screen was shown; initData then
 * binds views, attaches adapters and click handlers and draws the first state through updateUi.
 * Finishing follows the same rule as the album preview, but the check mark comes only from the
 * photo's own selected flag. Back and confirm end the screen with different result codes.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.album.detail

import app.preview.PhotoPagerAdapter
import app.preview.ThumbnailAdapter
import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.ads2.BaseStatusBarActivity
import document.AiDocumentType
import document.DocTypeMapper
import app.album.preview.SelectedPhotoPreviewPageListener
import media.PhotoItem
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.album.AlbumCache
import app.util4.AnalyticsLogger
import app.util4.setDefaultThrottledClickListener
import app.util4.setThrottledClickListener

@SuppressLint("SetTextI18n")
class SelectedPhotoPreviewActivity : BaseStatusBarActivity() {
    lateinit var photoVP: ViewPager2
    lateinit var photoVPAdapter: PhotoPagerAdapter
    lateinit var photoThumbRCV: RecyclerView
    lateinit var pageListener: SelectedPhotoPreviewPageListener
    lateinit var photoThumbRCVAdapter: ThumbnailAdapter
    lateinit var positionText: TextView
    lateinit var selectStateIV: ImageView
    lateinit var finishText: AppCompatTextView
    /**
     * Index of the page on screen, read by the select toggle and updateUi.
     */
    var currentPosition = 0
    /** False until the first page change, which is the initial load and is not logged. */
    var pending = false
    var createType: AiDocumentType = AiDocumentType.TYPE_CREATE_NEW
    var photoModels = ArrayList<PhotoItem>()

    override fun getLayoutId(): Int {
        return R.layout.activity_selected_photo_preview
    }

    override fun initViews() {
        createType =
            DocTypeMapper.fromCode(intent.getIntExtra("cadt", 1))
        // The pager and the thumbnail strip are both built from this list, so their positions line
        // up.
        photoModels = AlbumCache.getInstance().selectedPhotos
        photoThumbRCVAdapter = ThumbnailAdapter(this, photoModels, this)
        photoVPAdapter = PhotoPagerAdapter(this, photoModels)
        pageListener = SelectedPhotoPreviewPageListener(this)
        AnalyticsLogger.logEvent("import", "imgview_show")
    }

    override fun initData() {
        positionText = findViewById(R.id.tvPosition)
        selectStateIV = findViewById(R.id.selectState)
        photoVP = findViewById(R.id.viewPager)
        photoThumbRCV = findViewById(R.id.rvThumbnail)
        findViewById<View>(R.id.ivBack).setDefaultThrottledClickListener {
            finish()
        }
        // The finish button and its text share the same view
        findViewById<View>(R.id.ivFinish).setDefaultThrottledClickListener {
            if (!isFinishDisabled()) {
                // The album carries the selection on to the crop on this code.
                setResult(1003)
                finish()
            }
        }
        finishText = findViewById(R.id.ivFinish)
        photoVP.adapter = photoVPAdapter
        // No starting page is set here, so the pager opens on the first selected photo; the
        // callback is unregistered in onDestroy.
        photoVP.registerOnPageChangeCallback(pageListener)

        photoThumbRCV.adapter = photoThumbRCVAdapter
        photoThumbRCV.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // With no item animator, thumbnail changes appear at once rather than animated.
        photoThumbRCV.itemAnimator = null
        selectStateIV.setThrottledClickListener(600L) {
            // Indexes with no bounds check, and onResume closes the screen when nothing is
            // selected.
            val currentModel = photoModels[currentPosition]
            AlbumCache.getInstance().toggleSelection(currentModel)
        }

        updateUi()
    }

    override fun onBackPressed() {
        setResult(1002)
        finish()
        super.onBackPressed()
    }

    fun isFinishDisabled(): Boolean {
        // Two-sided types need selectedPhotos to reach maxCount, e.g. 1 of 2 keeps finishing
        // disabled; other types need just one.
        return if (DocTypeMapper.isTwoSided(createType)) {
            AlbumCache.getInstance().selectedPhotos.size < createType.maxCount
        } else {
            AlbumCache.getInstance().selectedPhotos.isEmpty()
        }
    }

    fun updateUi() {
        // One-based position, so index 2 of 4 selected photos reads 3/4.
        positionText.text = "${currentPosition + 1}/${photoModels.size}"
        if (currentPosition in photoModels.indices) {
            // Only the model's own flag is used, with no lookup of a cached record as the album
            // preview does.
            selectStateIV.isSelected = photoModels[currentPosition].selected
        }

        // Translucent white marks the finish button as disabled and opaque white as enabled, for
        // text and drawables alike.
        finishText.setTextColor(if (isFinishDisabled()) Color.parseColor("#AAFFFFFF") else Color.parseColor("#FFFFFFFF"))
        finishText.compoundDrawables.forEach { drawable: Drawable? ->
            drawable?.setTint(
                if (isFinishDisabled()) Color.parseColor("#AAFFFFFF") else Color.parseColor("#FFFFFFFF")
            )
        }
    }

    override fun onDestroy() {
        photoVP.unregisterOnPageChangeCallback(pageListener)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Closes with the back result code when the selected list is empty, leaving no page to
        // show.
        if (photoModels.isEmpty()) {
            setResult(1002)
            finish()
        }
    }
}
