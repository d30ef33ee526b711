/*
 * Shows the photos of one album in a swipeable pager so the user can select or deselect them, with
 * the album name, start position and document type read from intent extras. initViews loads the
 * album's photos from AlbumCache and builds the adapter and page listener, and initData must run
 * after it to bind views, wire the pager and click handlers and draw the first state. Selection
 * lives in the AlbumCache singleton: the select view toggles the current photo there, and updateUi
 * reads it back to set the check mark and whether finishing is allowed. Back and finish each end
 * the screen with their own result code.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.album.detail

import app.preview.PhotoPagerAdapter
import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager2.widget.ViewPager2
import app.ads2.BaseStatusBarActivity
import document.AiDocumentType
import document.DocTypeMapper
import app.album.preview.AlbumPhotoPreviewPageListener
import media.PhotoItem
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.album.AlbumCache
import app.util4.AnalyticsLogger
import app.util4.setDefaultThrottledClickListener
import app.util4.setThrottledClickListener

@SuppressLint("SetTextI18n")
class AlbumPhotoPreviewActivity : BaseStatusBarActivity() {
    lateinit var photoPager: ViewPager2
    lateinit var photoAdapter: PhotoPagerAdapter
    lateinit var pageListener: AlbumPhotoPreviewPageListener
    lateinit var positionText: TextView
    lateinit var selectStateView: View
    lateinit var finishText: AppCompatTextView
    lateinit var photoModels: ArrayList<PhotoItem>
    /**
     * Index into photoModels of the page on screen; it starts from an intent extra and is what the
     * select toggle and updateUi read.
     */
    var currentPosition = 0
    var createType: AiDocumentType = AiDocumentType.TYPE_CREATE_NEW

    override fun getLayoutId(): Int {
        return R.layout.activity_album_photo_preview
    }

    override fun initViews() {
        // If the extra is absent, code 1 is mapped to a document type.
        createType =
            DocTypeMapper.fromCode(intent.getIntExtra("ei_cadt", 1))
        // A missing album name becomes an empty string instead of null before the cache lookup.
        val albumName = intent.getStringExtra("es_an").orEmpty()
        currentPosition = intent.getIntExtra("ei_cp", 0)
        photoModels = AlbumCache.getInstance().getPhotosInAlbum(this, albumName)

        photoAdapter = PhotoPagerAdapter(this, photoModels)
        pageListener = AlbumPhotoPreviewPageListener(this)
    }

    override fun initData() {
        positionText = findViewById(R.id.tvPosition)

        selectStateView = findViewById(R.id.selectState)
        photoPager = findViewById(R.id.viewPager)
        photoPager.adapter = photoAdapter
        // Jumps without animation so the pager opens straight on the requested position.
        photoPager.setCurrentItem(currentPosition, false)
        // This callback is unregistered again in onDestroy.
        photoPager.registerOnPageChangeCallback(pageListener)

        // 监听事件
        selectStateView.setThrottledClickListener(600L) {
            // Indexes with no bounds check, and onResume closes the screen when the list is empty.
            val currentModel = photoModels[currentPosition]
            AlbumCache.getInstance().toggleSelection(currentModel)
        }

        val ivBack = findViewById<View>(R.id.ivBack)
        ivBack.setDefaultThrottledClickListener {
            finish()
        }

        // The finish button and its text share the same view
        val ivFinish = findViewById<View>(R.id.tvFinish)
        ivFinish.setDefaultThrottledClickListener {
            // The button stays clickable while disabled, so this check is what blocks it; updateUi
            // only dims it.
            if (!isFinishDisabled()) {
                // The album carries the selection on to the crop on this code.
                setResult(2103)
                finish()
            }
        }
        finishText = findViewById(R.id.tvFinish)
        updateUi()
    }

    override fun onBackPressed() {
        AnalyticsLogger.logEvent("import", "imgdetails_back_click")
        setResult(2102)
        finish()
        super.onBackPressed()
    }

    /**
     * Two-sided types need at least maxCount selected photos, e.g. with a maxCount of 2 and one
     * photo picked, 1 < 2 keeps it disabled; any other type needs just one selection.
     */
    fun isFinishDisabled(): Boolean {
        return if (DocTypeMapper.isTwoSided(createType)) {
            AlbumCache.getInstance().selectedPhotos.size < createType.maxCount
        } else {
            AlbumCache.getInstance().selectedPhotos.isEmpty()
        }
    }

    fun updateUi() {
        // Shows a one-based position, so index 0 of 5 photos reads 1/5.
        positionText.text = """${currentPosition + 1}/${photoModels.size}"""
        // The index guard lets an empty album or an out-of-range position still reach the finish
        // styling below.
        if (currentPosition in photoModels.indices) {
            val selectedPhoto = AlbumCache.getInstance().findSelectedPhoto(photoModels[currentPosition])
            // If the cache's record for this photo has an empty path, the album's copy loses its
            // path too and shows as unselected.
            if (selectedPhoto?.path?.isEmpty() == true) {
                photoModels[currentPosition].path = ""
                selectStateView.isSelected = false
            } else {
                // Otherwise the cache's flag wins over the model's own, and the model is then
                // synced to what is shown.
                selectStateView.isSelected = selectedPhoto?.selected ?: photoModels[currentPosition].selected
                photoModels[currentPosition].selected = selectStateView.isSelected
            }
        }

        // The same disabled check picks a translucent white for text and drawables, and opaque
        // white when finishing is allowed.
        finishText.setTextColor(if (isFinishDisabled()) Color.parseColor("#AAFFFFFF") else Color.parseColor("#FFFFFFFF"))
        finishText.compoundDrawables.forEach { drawable: Drawable? ->
            drawable?.setTint(
                if (isFinishDisabled()) Color.parseColor("#AAFFFFFF") else Color.parseColor("#FFFFFFFF")
            )
        }
    }

    override fun onDestroy() {
        photoPager.unregisterOnPageChangeCallback(pageListener)
        super.onDestroy()
    }

    /**
     * Closes with the back result code when the album has no photos, leaving the pager nothing to
     * show.
     */
    override fun onResume() {
        super.onResume()
        if (photoModels.isEmpty()) {
            setResult(2102)
            finish()
        }
    }
}
