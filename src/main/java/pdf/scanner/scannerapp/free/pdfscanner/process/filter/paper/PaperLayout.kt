/*
 * Lays out one or more page image views on a white sheet whose shape follows a paper aspect ratio,
 * and shows a blur-and-spinner loading state over them while a page is processed. preparePages
 * rebuilds the children, adding page views first and then the loading view last for ordinary
 * documents. setPaper and setBitmapSize feed onMeasure and onLayout, and rotatePages turns the
 * pages in place. blurPreview saves each page drawable into originalDrawables before blurring it,
 * and restoreDrawables or clearPreview puts them back, so the two calls must be paired. ID cards
 * and passports use a fixed centred or stacked placement and never get the loading overlay.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.filter.paper

import overlay.ThumbnailEntry
import app.paper.ImageViewHelper
import document.DocumentGroup
import document.aspectRatio
import mathutil.roundToInt
import effects.RenderEffects

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.util.AttributeSet
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.createBitmap
import androidx.core.graphics.scale

import pdf.scanner.scannerapp.free.pdfscanner.R

import kotlin.math.min

/**
 * ViewGroup that sizes itself to the chosen paper and hands its children their bounds directly in
 * onLayout; only the loading view is measured explicitly.
 */
class PaperLayout
constructor(
    context: Context, attrs: AttributeSet?
) : ViewGroup(context, attrs, 0) {

    private var pageCount = 1
    // Drawable each page view showed before blurPreview ran; it is filled once per blur session
    // and emptied by restoreDrawables.
    private val originalDrawables = HashMap<AppCompatImageView, Drawable>()
    private var paper: DocumentGroup? = null

    init {
        if (paper != null) setBackgroundColor(Color.WHITE)
    }

    private var pageType: DocumentGroup? = null
    private var watermark: ThumbnailEntry? = null

    // Spinner overlay inflated once and reused; preparePages adds it again as the last child, and
    // onLayout checks for that before placing it.
    private val loadingView: View?

    private var bitmapSize: Size? = null
    private var contentSet = false
    private var bitmapSet = false

    private var isPassport = false
    private var loading = false

    init {
        loadingView = LayoutInflater.from(context).inflate(R.layout.grading_loading, this, false)
        loadingView?.visibility = INVISIBLE
    }

    // Adds degree to the rotation of the first min(pageCount, childCount) page views and
    // normalises it into 0..360. For example, 0 + -90 gives -90 % 360 = -90, then (-90 + 360) %
    // 360 = 270. At 90 or 270 the view is scaled so its swapped sides fit: a 1000x1400 page in a
    // 1000x1400 layout gets min(1000/1400, 1400/1000) ≈ 0.714. Other angles, or any zero size
    // before the first layout, reset the scale to 1.
    fun rotatePages(degree: Int) {
        val extra = degree.toFloat()
        val pages = pageCount
        val available = childCount
        val count = if (pages > available) available else pages
        var i = 0
        while (i < count) {
            val child = getChildAt(i)
            val view = child as? AppCompatImageView
            view?.let {
                var rotation: Float = it.rotation + extra
                rotation = (rotation % 360 + 360) % 360
                it.rotation = rotation
                val isSwapped = rotation.toInt() % 180 != 0
                if (isSwapped && width > 0 && height > 0 && it.width > 0 && it.height > 0) {
                    // Scale theo min để ảnh xoay không bị cắt
                    val scale = min(
                        width.toFloat() / it.height, height.toFloat() / it.width
                    )
                    it.scaleX = scale
                    it.scaleY = scale
                } else {
                    it.scaleX = 1f
                    it.scaleY = 1f
                }
            }
            i++
        }
        // Requests layout so onLayout fits the loading view to the rotated page's new bounds.
        requestLayout()
    }

    // On Android 12 and later, blurs the view through a render effect and leaves its drawable
    // untouched. Older versions replace the drawable with a blurred copy of fallbackBitmap. They
    // do nothing when that bitmap is null or empty, or when blurring throws.
    @Suppress("IMPLICIT_CAST_TO_ANY")
    fun applyBlur(view: AppCompatImageView, fallbackBitmap: Bitmap?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val radiusPx = 12f * resources.displayMetrics.density
            val radiusClamped = radiusPx
            view.setRenderEffect(
                RenderEffects.createBlur(radiusClamped, radiusClamped)
            )
            return
        }

        fallbackBitmap ?: return
        if (fallbackBitmap.width <= 0 || fallbackBitmap.height <= 0) return
        val blurred = runCatching { blurBitmap(fallbackBitmap) }.getOrNull() ?: return
        view.setImageBitmap(blurred)
    }

    // Puts back every saved drawable and, on Android 12 and later, removes the render-effect blur
    // that applyBlur set; clearing the map afterwards lets the next blurPreview save fresh
    // originals.
    @Suppress("RestrictedApi")
    fun restoreDrawables() {
        val iterator = originalDrawables.iterator()
        while (iterator.hasNext()) {
            val (view, drawable) = iterator.next()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                ImageViewHelper.clearRenderEffect(view)
            }
            view.setImageDrawable(drawable)
        }
        originalDrawables.clear()
    }

    // Returns a blurred copy of source, made from a version shrunk so its longer side is at most
    // 720 px. For example, 1440x1080 becomes 720x540, while 500x400 gives ratio 1.44, which is
    // coerced to 1, so source is used as is. The result keeps the reduced size.
    fun blurBitmap(source: Bitmap): Bitmap {
        val bitmapWidth = source.width
        val bitmapHeight = source.height
        val maxSide = bitmapWidth.coerceAtLeast(bitmapHeight)
        // Only shrink to at most 720 px on the longer side, never enlarge
        val ratio = (720f / maxSide).coerceAtMost(1f)
        val outWidth = (bitmapWidth * ratio).toInt().coerceAtLeast(1)
        val outHeight = (bitmapHeight * ratio).toInt().coerceAtLeast(1)

        val scaled = if (outWidth != source.width || outHeight != source.height) {
            source.scale(outWidth, outHeight)
        } else {
            source
        }
        val output = createBitmap(outWidth, outHeight)

        // If creating either allocation or the script fails, the RenderScript context is destroyed
        // before the error is rethrown; once blurring starts, the finally block releases the
        // script, both allocations and the context.
        val rs = RenderScript.create(context)
        val inAlloc = runCatching { Allocation.createFromBitmap(rs, scaled) }.getOrElse { rs.destroy(); throw it }
        val outAlloc = runCatching { Allocation.createFromBitmap(rs, output) }.getOrElse { rs.destroy(); throw it }
        val script = runCatching { ScriptIntrinsicBlur.create(rs, Element.U8_4(rs)) }.getOrElse { rs.destroy(); throw it }
        try {
            val radiusPx = 12f * resources.displayMetrics.density
            // ScriptIntrinsicBlur accepts radii up to 25, so 12 dp is clamped; for example, 33 px
            // at density 2.75 becomes 25.
            val radius = if (radiusPx > 25f) 25f else radiusPx
            script.setRadius(radius)
            script.setInput(inAlloc)
            script.forEach(outAlloc)
            outAlloc.copyTo(output)
        } finally {
            script.destroy()
            inAlloc.destroy()
            outAlloc.destroy()
            rs.destroy()
        }
        // Only the temporary downscaled copy is recycled; the caller's bitmap is left alone.
        if (scaled !== source) {
            scaled.recycle()
        }
        return output
    }

    // Ends the loading state by restoring the original drawables and hiding the spinner. ID cards
    // and passports never enter that state, so they return early.
    fun clearPreview() {
        if (isPassport) return
        restoreDrawables()
        loading = false
        loadingView?.visibility = GONE
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // The watermark is drawn after the children, so it sits above every page.
        watermark?.let { ThumbnailEntry.WatermarkRenderer.draw(canvas, it) }
    }

    // Collects, in child order, only the children that are AppCompatImageView instances.
    fun getPageViews(): List<AppCompatImageView> = buildList {
        for (i in 0 until childCount) {
            (getChildAt(i) as? AppCompatImageView)?.let { add(it) }
        }
    }

    // Starts the loading state. On the first call it saves each page's current drawable and blurs
    // it. Later calls made while loading, or while saved drawables still exist, only show the
    // spinner, so blurred images never replace the saved originals.
    fun blurPreview() {
        if (isPassport) return
        if (!loading && originalDrawables.isEmpty()) {
            getPageViews().forEach { v ->
                originalDrawables[v] = v.drawable
                val sourceBitmap = (v.drawable as? BitmapDrawable)?.bitmap
                applyBlur(v, sourceBitmap)
            }
        }
        loading = true
        loadingView?.visibility = VISIBLE
    }

    // Rebuilds the layout for a new document: it undoes any blur and creates nbrOfPages empty
    // image views. It also drops the bitmap size, so onLayout fills the sheet until setBitmapSize
    // is called.
    fun preparePages(documentGroup: DocumentGroup?, nbrOfPages: Int) {
        restoreDrawables()
        loading = false
        bitmapSize = null
        contentSet = true
        pageType = documentGroup
        pageCount = nbrOfPages

        // ID cards and passports get no loading overlay and no blur.
        isPassport = documentGroup == DocumentGroup.PASSPORT || documentGroup == DocumentGroup.ID_CARD
        setBackgroundColor(
            when (documentGroup) {
                null -> Color.TRANSPARENT
                else -> Color.WHITE
            }
        )

        bitmapSet = false

        // Removing every child also detaches the reused loading view, so adding it again below
        // does not meet a view that already has a parent.
        removeAllViews()
        for (x in 0..<nbrOfPages) {
            addView(AppCompatImageView(context))
        }

        if (!isPassport) {
            loadingView?.visibility = INVISIBLE
            // The loading view is added last so it draws over the pages and so onLayout can find
            // it as the final child.
            addView(loadingView)
        }

        invalidate()
    }

    // Keeps the given spec size but trims one side so the sheet matches the paper's aspect. For
    // example, a 1080x1920 spec with aspect 0.707 has view aspect 0.5625, so width stays 1080 and
    // height becomes 1527. With no paper set, the default View measurement stands.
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
        // The overlay gets the unadjusted specs; onLayout later gives it its real bounds.
        if (!isPassport) {
            loadingView?.also {
                it.measure(widthMeasureSpec, heightMeasureSpec)
            }
        }
    }

    // ID cards and passports are placed by their size relative to the paper. All other documents
    // letterbox the first child to the bitmap's aspect and lay the loading overlay over it.
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val i = when (pageType) {
            DocumentGroup.ID_CARD -> 1
            DocumentGroup.PASSPORT -> 2
            else -> 0
        }

        // Only one or two children are handled here; any other count leaves the children unplaced.
        if (i == 1 || i == 2) {
            if (childCount == 1) {
                if (paper == null) return
                val child = getChildAt(0) ?: return
                val pageTypeValue = pageType ?: return
                val paperValue = paper ?: return
                // These ratios are the fractions of the sheet the card takes; the child is centred
                // at that size.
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
                // Vertical space left after two card-sized slots. topRatio of it goes above the
                // first card, bottomRatio goes between the cards, and the rest goes below. With
                // height 1000 and heightRatio 0.3 the free space is 400, so the first card spans
                // 163.6..463.6 and the second 536.4..836.4, leaving about 163.6 at the bottom.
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

        val child = getChildAt(0)
        if (child == null) return
        val bmpSize = bitmapSize
        // Fits the bitmap centred inside the sheet. For example, a 1000x1400 sheet with a
        // 3000x2000 bitmap (aspect 1.5) is the narrower shape, so height becomes 1000 / 1.5 = 666
        // and the offset (1400 - 666) / 2 = 367, giving Rect(0, 367, 1000, 1033). With no size, or
        // with any zero side, the child fills the sheet.
        val finalRect = when {
            bmpSize == null -> Rect(0, 0, measuredWidth, measuredHeight)
            measuredWidth > 0 && measuredHeight > 0 && bmpSize.width > 0 && bmpSize.height > 0 -> {
                val viewAspect = measuredWidth.toFloat() / measuredHeight.toFloat()
                val bitmapAspect = bmpSize.width.toFloat() / bmpSize.height.toFloat()
                if (viewAspect > bitmapAspect) {
                    val targetWidth = (measuredHeight.toFloat() * bitmapAspect).toInt()
                    val offsetX = (measuredWidth - targetWidth) / 2
                    Rect(offsetX, 0, offsetX + targetWidth, measuredHeight)
                } else {
                    val targetHeight = (measuredWidth.toFloat() / bitmapAspect).toInt()
                    val offsetY = (measuredHeight - targetHeight) / 2
                    Rect(0, offsetY, measuredWidth, offsetY + targetHeight)
                }
            }
            else -> Rect(0, 0, measuredWidth, measuredHeight)
        }
        child.layout(finalRect.left, finalRect.top, finalRect.right, finalRect.bottom)

        if (childCount <= 1) return
        // Skips the overlay when the last child is not the loading view, as for ID cards and
        // passports.
        if (getChildAt(childCount - 1) != loadingView) return
        val bboxInChildCoords = RectF(0f, 0f, child.width.toFloat(), child.height.toFloat())
        // Maps the child's bounds through its rotation and scale, so the overlay covers the page
        // as drawn rather than its unrotated frame.
        child.matrix.mapRect(bboxInChildCoords)
        bboxInChildCoords.offset(child.left.toFloat(), child.top.toFloat()) // to parent coords
        val parentRectFinal = Rect(
            bboxInChildCoords.left.roundToInt(),
            bboxInChildCoords.top.roundToInt(),
            bboxInChildCoords.right.roundToInt(),
            bboxInChildCoords.bottom.roundToInt()
        )
        loadingView?.also {
            it.layout(parentRectFinal.left, parentRectFinal.top, parentRectFinal.right, parentRectFinal.bottom)
        }
    }


    // A non-null paper turns the background white; a null one leaves the colour as it is. No
    // layout is requested, so a new aspect takes effect on the next measure pass.
    fun setPaper(paper: DocumentGroup?) {
        this.paper = paper
        paper?.let { setBackgroundColor(Color.WHITE) }
    }

    fun setWatermarkData(watermark: ThumbnailEntry?) {
        this.watermark = watermark
        invalidate()
    }

    fun setSetContent(paper: Boolean) {
        contentSet = paper
    }

    fun setSetBitmap(result: Boolean) {
        bitmapSet = result
    }

    // Sets only the flag and leaves the spinner's visibility unchanged; blurPreview reads this
    // flag to decide whether to save and blur again.
    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun getBitmapSize(): Size? = bitmapSize

    // onLayout reads this on its next pass; no layout is requested here.
    fun setBitmapSize(size: Size?) {
        bitmapSize = size
    }
}
