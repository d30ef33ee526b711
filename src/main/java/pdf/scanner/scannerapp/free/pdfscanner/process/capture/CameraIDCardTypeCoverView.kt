/*
 * Hosts the card cutout together with the tip, page index, flip and back controls, all inflated
 * from one layout. setCameraIDCardType is the central path: it picks the tip icon, sets the
 * cutout's aspect ratio, shows the page index only for type 10, repositions the tip and logs an
 * analytics event. Taps on the flip and back controls go through throttled listeners to
 * actionListener. The constructor takes its starting type from saved settings.
 * setCameraPreviewSize pads the view vertically to fit the preview's aspect ratio.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.capture

import pagesetup.AppConstants
import app.data.AppSettings
import app.util4.AnalyticsLogger
import app.util4.setThrottledClickListener
import document.AiDocumentType
import document.DocTypeMapper
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import pdf.scanner.scannerapp.free.pdfscanner.R

/**
 * ID card capture overlay: shows the card frame, a tip for the current card type
 * and, for card type 10, the page index.
 */
class CameraIDCardTypeCoverView : FrameLayout {

    companion object {
        const val DEFAULT_STATE: Int = 0

        // The tip position depends on the card type.
        private fun applyTipMargins(view: CameraIDCardTypeCoverView) {
            view.tvTip?.let { tv ->
                val lp = tv.layoutParams as ConstraintLayout.LayoutParams
                // Type 9 sets the tip at 25% vertical bias and every other type at 10%. The cast
                // requires the tip to sit inside a ConstraintLayout.
                lp.verticalBias = if (view.cardType == 9) 0.25f else 0.10f
                tv.layoutParams = lp
            }
        }
    }

    /**
     * The flip button drives the primary callback and the back image drives the secondary one.
     */
    interface CameraIDCardTypeCoverActionListener {
        fun onPrimaryButtonClick()
        fun onSecondaryButtonClick()
    }

    var containerView: ViewGroup? = null
    var loadingView: View? = null
    private var maskView: View? = null

    // Card type tip
    private var ivTipIcon: AppCompatImageView? = null
    private var tvTip: AppCompatTextView? = null

    // Page index of multi-page cards
    var tvPageIndex: AppCompatTextView? = null

    private var flipButton: View? = null
    private var coverView: CameraIDCardCoverView? = null

    // Throttles the note-show event
    private var lastNoteShownTime: Long = 0L

    internal var actionListener: CameraIDCardTypeCoverActionListener? = null

    /**
     * Logs only while both this view and the tip icon are visible, and at most once per 300 ms.
     * Calls at 1000, 1200 and 1350 ms log at 1000 and 1350, since skipped calls leave the
     * timestamp unchanged.
     */
    fun trackNoteShow(type: Int) {
        if (visibility == VISIBLE && ivTipIcon?.visibility == VISIBLE) {
            val currentTs = System.currentTimeMillis()
            if (currentTs - lastNoteShownTime < 300L) return
            lastNoteShownTime = currentTs
            val documentType = DocTypeMapper.fromCode(type)
            // A type with no short key logs nothing.
            DocTypeMapper.toShortKey(documentType)?.let { shortKey ->
                AnalyticsLogger.logIdCard("IDCard_NoteShow_$shortKey")
            }
        }
    }

    /**
     * Type 11 until the constructor applies the saved choice.
     */
    var cardType: Int = 11

    constructor(context: Context, attr: AttributeSet?) : super(context, attr, 0) {
        val view = LayoutInflater.from(context).inflate(2131558766, this, true)
        maskView = view.findViewById(R.id.view_mask)
        coverView = view.findViewById(R.id.camera_id_cover)
        ivScanIDBack = view.findViewById(R.id.iv_scan_id_back)
        containerView = view.findViewById(R.id.fl_container)
        loadingView = view.findViewById(R.id.fl_loading)
        flipButton = view.findViewById(R.id.btn_flip)
        tvPageIndex = view.findViewById(R.id.tv_page_index)
        ivTipIcon = view.findViewById(R.id.iv_tip_icon)
        tvTip = view.findViewById(R.id.tv_tip)

        // Both controls ignore repeat taps within 600 ms.
        flipButton?.setThrottledClickListener(600L) {
            actionListener?.onPrimaryButtonClick()
        }
        ivScanIDBack?.setThrottledClickListener(600L) {
            actionListener?.onSecondaryButtonClick()
        }

        // Keep the saved type only when it is the alternative card; otherwise use the default card.
        var initType: Int = if (AppSettings.get(context).getYsocId() != AiDocumentType.ALTERNATIVE_ID_CARD.code) {
            AiDocumentType.DEFAULT_ID_CARD.code
        } else {
            AiDocumentType.ALTERNATIVE_ID_CARD.code
        }

        // cardType is assigned here and again inside setCameraIDCardType, which also configures
        // the tip and the cutout.
        cardType = initType
        containerView?.visibility = View.VISIBLE
        loadingView?.visibility = View.GONE
        setCameraIDCardType(initType)
        setTipMargins()
    }

    fun setTipMargins() {
        // Posted so the change is applied through the tip view's message queue.
        tvTip?.post { applyTipMargins(this) }
    }

    /**
     * The container and the loading view are swapped, so getIsMakeItVisible returns false while
     * loading.
     */
    fun showLoading() {
        containerView?.visibility = View.GONE
        loadingView?.visibility = View.VISIBLE
    }

    fun getIsMakeItVisible(): Boolean {
        return containerView?.visibility == View.VISIBLE
    }

    fun setOnCameraIDCardTypeCoverActionListener(onCameIDTypeSetListener: CameraIDCardTypeCoverActionListener) {
        actionListener = onCameIDTypeSetListener
    }

    fun setCameraIDCardType(idCardType: Int) {
        val tip = ivTipIcon
        val cover = coverView
        cardType = idCardType
        // Type 11 uses A4 proportions (210:297); type 10 and all other types use 85:55.
        when (idCardType) {
            10 -> {
                tip?.setImageResource(2131231240)
                if (cover != null) {
                    AppConstants.A4
                    cover.aspectWidth = 85f
                    cover.aspectHeight = 55f
                    cover.updateCardRect()
                    cover.invalidate()
                }
            }
            // A4 proportions
            11 -> {
                tip?.setImageResource(2131231241)
                if (cover != null) {
                    AppConstants.A4
                    cover.aspectWidth = 210f
                    cover.aspectHeight = 297f
                    cover.updateCardRect()
                    cover.invalidate()
                }
            }
            else -> {
                tip?.setImageResource(2131231242)
                if (cover != null) {
                    AppConstants.A4
                    cover.aspectWidth = 85f
                    cover.aspectHeight = 55f
                    cover.updateCardRect()
                    cover.invalidate()
                }
            }
        }
        // setIDCardType recomputes the rect and redraws again, and it also chooses whether the
        // guide line appears.
        coverView?.setIDCardType(idCardType)
        tvPageIndex?.visibility =
            if (idCardType == 10) View.VISIBLE else View.GONE
        setTipMargins()
        trackNoteShow(idCardType)
    }

    fun setPageFrontOrBack(isFront: Boolean) {
        tvPageIndex?.text = resources.getString(if (isFront) 2131952021 else 2131951700)
    }

    var ivScanIDBack: AppCompatImageView? = null

    fun setCameraPreviewSize(cameraPreviewSize: android.util.Size) {
        var measuredWidth = getWidth()
        var measuredHeight = getHeight()
        // Before layout, this falls back to the parent's width and to its height minus a dimension
        // resource.
        if (measuredWidth == 0 && getParent() is View) {
            val parent = getParent() as View
            measuredWidth = parent.width
            measuredHeight = (parent.height - getResources().getDimension(2131165322)).toInt()
        }
        if (measuredWidth != 0 && measuredHeight != 0) {
            val viewRatio = measuredWidth * 1.0f / measuredHeight
            val ratio = cameraPreviewSize.height * 1.0f / cameraPreviewSize.width.toFloat()
            // Example: a 1920x1080 preview has ratio 0.5625. A 1080x2000 view (0.54) gets padding
            // (2000-1920)/2-1 = 39 top and bottom, while a 1080x1800 view (0.6) is left as it is.
            if (ratio > viewRatio) {
                val margin = ((measuredHeight - (measuredWidth * 1.0f / ratio)) / 2 - 1.0f).toInt()
                setPadding(0, margin, 0, margin)
                requestLayout()
            }
        }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Each time the view becomes visible, the tip is repositioned and the note event may be
        // logged.
        if (visibility == VISIBLE) {
            setTipMargins()
            trackNoteShow(cardType)
        }
    }
}
