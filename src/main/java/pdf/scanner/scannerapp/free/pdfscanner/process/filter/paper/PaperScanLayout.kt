/*
 * Holds ScanImageView pages on a sheet sized to a paper aspect ratio and draws a watermark over
 * them. preparePages builds one ScanImageView per page, turning on scan decoration only when no
 * document group is given. setPaper supplies the aspect that onMeasure uses. onLayout centres or
 * stacks ID-card and passport pages the same way PaperLayout does, and otherwise stretches the
 * first page over the whole sheet. setGlobalPosition passes one position value to every page.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.filter.paper

import app.thumbnail.ThumbnailEntry
import document.DocumentGroup
import document.PageSizes.aspectRatio

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.ViewGroup

import androidx.core.view.children

/**
 * Measures only itself; its children get their bounds directly in onLayout without a measure pass.
 */
class PaperScanLayout
constructor(
    context: Context, attrs: AttributeSet?
) : ViewGroup(context, attrs, 0) {

    private var paper: DocumentGroup? = null

    init {
        if (paper != null) setBackgroundColor(Color.WHITE)
    }

    private var watermark: ThumbnailEntry? = null
    private var pageType: DocumentGroup? = null

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        watermark?.let { ThumbnailEntry.WatermarkRenderer.draw(canvas, it) }
    }

    // Trims the spec size to the paper's aspect. For example, 1200x1200 with aspect 0.707 becomes
    // 848x1200, because a view aspect of 1.0 is the wider shape. Without a paper, the default View
    // measurement stands.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val currentPaper = paper ?: return

        val measuredWidth = widthMeasureSpec.let(MeasureSpec::getSize)
        val measuredHeight = heightMeasureSpec.let(MeasureSpec::getSize)

        val viewAspect = measuredWidth.toFloat() * 1.0f / measuredHeight.toFloat()
        val paperAspect = currentPaper.aspectRatio()

        if (viewAspect > paperAspect) {
            setMeasuredDimension((measuredHeight.toFloat() * paperAspect).toInt(), measuredHeight)
        } else {
            setMeasuredDimension(measuredWidth, (measuredWidth.toFloat() / paperAspect).toInt())
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val i = when (pageType) {
            DocumentGroup.ID_CARD -> 1
            DocumentGroup.PASSPORT -> 2
            else -> 0
        }

        // Same card placement as PaperLayout. A single card is centred at its size relative to the
        // paper. Two cards are stacked, with the leftover height split into topRatio above,
        // bottomRatio between and the rest below. Any other child count is not laid out.
        if (i == 1 || i == 2) {
            if (childCount == 1) {
                if (paper == null) return
                val child = getChildAt(0) ?: return
                val pageTypeValue = pageType ?: return
                val paperValue = paper ?: return

                val widthRatio = pageTypeValue.width / paperValue.width
                val heightRatio = pageTypeValue.height / paperValue.height
                val left = ((measuredWidth) - (measuredWidth * widthRatio)) / 2f
                val top = ((measuredHeight) - (measuredHeight * heightRatio)) / 2f
                child.layout(
                    left.toInt(),
                    top.toInt(),
                    (left + (measuredWidth * widthRatio)).toInt(),
                    (top + (measuredHeight * heightRatio)).toInt()
                )
                return
            }

            if (childCount == 2) {
                if (paper == null) return
                val child1 = getChildAt(0) ?: return
                val child2 = getChildAt(1) ?: return
                val pageTypeValue = pageType ?: return
                val paperValue = paper ?: return

                val widthRatio = pageTypeValue.width / paperValue.width
                val heightRatio = pageTypeValue.height / paperValue.height
                val left = ((measuredWidth) - (measuredWidth * widthRatio)) / 2
                val right = left + (measuredWidth * widthRatio)
                val freeVertical = (measuredHeight) - 2 * (measuredHeight * heightRatio)
                val topRatio = 0.40909090909090911f
                val bottomRatio = 0.18181818181818182f
                val rectTop = (freeVertical * topRatio)
                val rectBottom = (rectTop + (measuredHeight * heightRatio))
                val rectTop2 = (rectBottom + (freeVertical * bottomRatio))
                val rectBottom2 = (rectTop2 + (measuredHeight * heightRatio))

                child1.layout(left.toInt(), rectTop.toInt(), right.toInt(), rectBottom.toInt())
                child2.layout(left.toInt(), rectTop2.toInt(), right.toInt(), rectBottom2.toInt())
            }
            return
        }

        // For other documents, only the first page is laid out, and it fills the full view.
        getChildAt(0)?.layout(0, 0, width, height)
    }

    // Replaces all pages with nbrOfPages new ScanImageViews. The background becomes transparent,
    // so setPaper must be called after this for the white sheet to return.
    fun preparePages(documentGroup: DocumentGroup?, nbrOfPages: Int) {
        pageType = documentGroup

        setBackgroundColor(Color.TRANSPARENT)
        removeAllViews()
        repeat(nbrOfPages) {
            val imageScan = ScanImageView(context, null)
            // Scan decoration is turned on only for pages that have no document group.
            imageScan.setScanDecorationEnabled(documentGroup == null)
            addView(imageScan)
        }
        invalidate()
    }

    // A non-null paper makes the background white; a null one leaves the colour unchanged, and
    // onMeasure then keeps the default size.
    fun setPaper(paper: DocumentGroup?) {
        this.paper = paper
        paper?.let { setBackgroundColor(Color.WHITE) }
    }

    // Redraws so dispatchDraw paints the new watermark, or none when it is null.
    fun setWatermarkData(watermark: ThumbnailEntry?) {
        this.watermark = watermark
        invalidate()
    }

    /** True while the AI filter works on this page. */
    var isProcessing = false

    /** True once the pages are added and laid out. */
    val isReady: Boolean get() = childCount > 0 && isLaidOut

    // Passes position to each ScanImageView child; other children are skipped.
    fun setGlobalPosition(position: Float) {
        for (i in children) {
            if (i !is ScanImageView) continue
            i.setGlobalPosition(position)
        }
    }
}
