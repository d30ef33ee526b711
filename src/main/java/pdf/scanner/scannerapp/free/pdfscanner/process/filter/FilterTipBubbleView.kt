/*
 * A text view drawn inside a rounded, shadowed bubble. Its padding reserves room for both the
 * shadow and the text gap. Anchor and arrow views are looked up in the root view by ids taken from
 * XML attributes. On attach it sets its end margin, caps maxWidth from its parent's width and
 * registers layout listeners. Layout and size changes post alignArrows, which shifts the bubble
 * toward the anchor's center within bounds and moves the arrow's tip over that center. On detach
 * it removes the listeners it added.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.filter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import app.math.MathUtils
import pdf.scanner.scannerapp.free.pdfscanner.R
import kotlin.math.ceil
import kotlin.math.max

class FilterTipBubbleView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs, 0) {
    /**
     * The horizontal room kept on each side for the shadow: the shadow radius rounded up.
     */
    private val shadowPadding: Int
    // 阴影向下偏移，顶部留白 = 阴影半径 - 偏移（不小于 0）。
    private val topInset: Int
    /**
     * The room below the bubble for the downward shadow: radius plus offset, rounded up. It is
     * also the resting translationY.
     */
    private val bottomInset: Int
    private val sidePadding: Int
    private val cornerRadius: Float
    private val bubblePath = Path()
    private val anchorLocation = IntArray(2)
    private val targetLocation = IntArray(2)
    private val arrowLocation = IntArray(2)
    private var anchorView: View? = null
    private var arrowView: View? = null
    private var targetView: View? = null
    /**
     * Resource ids of the anchor and arrow, read from styleable indices 0 and 1. The value is -1
     * when an attribute is missing.
     */
    private val viewIds: IntArray
    private val shadowPaint: Paint
    private val fillPaint: Paint

    // 锚点或箭头重新布局后重新对齐。
    private val layoutChangeListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        post { alignArrows() }
    }
    // 父容器布局变化时按其宽度刷新 maxWidth。
    private val targetLayoutListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        if (isAttachedToWindow) refreshMaxWidth()
    }

    init {
        val shadowRadius = dimen(R.dimen.scan_tip_shadow_radius)
        val shadowOffsetY = dimen(R.dimen.scan_tip_shadow_offset_y)
        // For example, with radius 8 and offset 3 px: shadowPadding 8, topInset 5, bottomInset 11.
        shadowPadding = ceil(shadowRadius).toInt()
        topInset = max(0, ceil(shadowRadius - shadowOffsetY).toInt())
        bottomInset = ceil(shadowRadius + shadowOffsetY).toInt()
        sidePadding = resources.getDimensionPixelSize(R.dimen.scan_tip_side_padding)
        cornerRadius = dimen(R.dimen.scan_tip_corner_radius)
        val a = context.obtainStyledAttributes(attrs, R.styleable.FilterTipBubbleView)
        viewIds = try {
            intArrayOf(a.getResourceId(0, -1), a.getResourceId(1, -1))
        } finally {
            a.recycle()
        }
        // shadowPaint paints the bubble colour with the shadow layer. fillPaint then repaints the
        // same shape on top without it.
        shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(0xE8, 0xEC, 0xF3); style = Paint.Style.FILL
            setShadowLayer(shadowRadius, 0f, shadowOffsetY, Color.argb(0x47, 0x33, 0x3A, 0x47))
        }
        fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(0xE8, 0xEC, 0xF3); style = Paint.Style.FILL
        }
        // A software layer is used because the shadow layer is drawn on a path rather than on
        // text. The background is cleared so the bubble from onDraw is the only backdrop.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        background = null
        // 最大宽 = 屏宽 - 两侧留白 + 两侧阴影留白。
        val avail = resources.displayMetrics.widthPixels - sidePadding * 2 + shadowPadding * 2
        // For example, 1080 px with side padding 48 and shadow 8 gives 1080 - 96 + 16 = 1000. This
        // first value holds until refreshMaxWidth uses the parent's width.
        maxWidth = max(avail, suggestedMinimumWidth)
        // Horizontal padding is the rounded shadow radius plus shadowPadding, so text keeps a
        // radius-sized gap inside the bubble edge. Vertical padding adds topInset and bottomInset
        // to the text paddings.
        setPadding(
            MathUtils.roundToInt(dimen(R.dimen.scan_tip_shadow_radius)) + shadowPadding,
            MathUtils.roundToInt(dimen(R.dimen.scan_tip_text_padding_top)) + topInset,
            MathUtils.roundToInt(dimen(R.dimen.scan_tip_shadow_radius)) + shadowPadding,
            MathUtils.roundToInt(dimen(R.dimen.scan_tip_text_padding_bottom)) + bottomInset,
        )
        // In the layout editor, the view is shown shifted down by bottomInset.
        if (isInEditMode) translationY = restingTranslationY
    }
    private fun dimen(id: Int): Float = resources.getDimension(id)
    /**
     * Exposed as internal. Within this class, it is applied only in edit mode.
     */
    internal val restingTranslationY: Float get() = bottomInset.toFloat()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // 末端外边距 = sidePadding - shadowPadding，不小于 0。
        val lp = layoutParams as? ViewGroup.MarginLayoutParams
        if (lp != null) {
            // For example, side padding 48 and shadow 8 give a margin of 40. layoutParams is
            // reassigned only when the value differs, which avoids a needless relayout.
            val gap = (sidePadding - shadowPadding).coerceAtLeast(0)
            if (lp.marginEnd != gap) { lp.marginEnd = gap; layoutParams = lp }
        }
        if (isInEditMode) translationY = restingTranslationY
        // The parent's width drives maxWidth through targetLayoutListener, including on later
        // parent layouts.
        targetView = parent as? View
        targetView?.addOnLayoutChangeListener(targetLayoutListener)
        refreshMaxWidth()
        // 锚点与箭头的 id 来自 XML 属性。
        val root = rootView
        val anchor: View? = viewIds[0].takeIf { it != -1 }?.let { root.findViewById<View>(it) }
        val arrow: View? = viewIds[1].takeIf { it != -1 }?.let { root.findViewById<View>(it) }
        // Listeners are removed from the previously found views before replacing them, so repeated
        // attaches do not pile up listeners.
        anchorView?.removeOnLayoutChangeListener(layoutChangeListener)
        arrowView?.removeOnLayoutChangeListener(layoutChangeListener)
        anchorView = anchor; arrowView = arrow
        // Keeps the arrow above its siblings in drawing order.
        arrow?.bringToFront()
        anchor?.addOnLayoutChangeListener(layoutChangeListener)
        arrow?.addOnLayoutChangeListener(layoutChangeListener)
        // Posted so it runs after the pending layout, once widths and window positions are known.
        post { alignArrows() }
    }

    override fun onDetachedFromWindow() {
        anchorView?.removeOnLayoutChangeListener(layoutChangeListener)
        arrowView?.removeOnLayoutChangeListener(layoutChangeListener)
        targetView?.removeOnLayoutChangeListener(targetLayoutListener)
        targetView = null
        super.onDetachedFromWindow()
    }

    // 绘制带阴影的圆角气泡背景，再绘制文字。
    override fun onDraw(canvas: Canvas) {
        val left = shadowPadding.toFloat()
        val top = topInset.toFloat()
        val right = width - left
        // The bubble rectangle leaves out the shadow margins on every side, so the blur fits
        // inside the view bounds.
        val bottom = height.toFloat() - bottomInset
        bubblePath.rewind()
        bubblePath.addRoundRect(left, top, right, bottom, cornerRadius, cornerRadius, Path.Direction.CW)
        canvas.drawPath(bubblePath, shadowPaint)
        canvas.drawPath(bubblePath, fillPaint)
        super.onDraw(canvas)
    }

    /**
     * 按父容器宽度更新 maxWidth。
     */
    private fun refreshMaxWidth() {
        // Returns early while the parent has no width yet. The parent's layout listener calls it
        // again later.
        val available = targetView?.width?.takeIf { it > 0 } ?: return
        val target = available - sidePadding * 2 + shadowPadding * 2
        val newMax = max(target, suggestedMinimumWidth)
        // Assigning only on change avoids a layout request when the value is the same.
        if (maxWidth != newMax) maxWidth = newMax
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        post { alignArrows() }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (changed) post { alignArrows() }
    }

    /**
     * 把气泡与箭头水平对准锚点中心。
     */
    fun alignArrows() {
        val anchor = anchorView ?: return
        val arrow = arrowView ?: return
        // A zero width means layout has not finished. A later posted call will align again.
        if (width == 0 || anchor.width == 0 || arrow.width == 0) return
        arrow.bringToFront()

        // 文字载体：视觉中心对齐锚点容器中心，clamp 进可用框
        getLocationInWindow(anchorLocation); anchor.getLocationInWindow(targetLocation)
        // Subtracting translationX gives the untranslated left edge. This result is the anchor's
        // center in the bubble's own unshifted coordinates, so repeated calls do not pile up.
        val desiredTextPx = targetLocation[0] + anchor.width / 2f - (anchorLocation[0] - translationX)
        val textMin = arrow.width / 2f + shadowPadding
        val textMax = width - shadowPadding - arrow.width / 2f
        // The translation is the overshoot past the allowed range, so the bubble moves only as far
        // as needed. For example, width 300, arrow 20 and shadow 8 give a range of 18..282: a
        // desired 10 shifts the bubble by -8, while 150 leaves it at 0.
        translationX = when {
            desiredTextPx < textMin -> desiredTextPx - textMin
            desiredTextPx > textMax -> desiredTextPx - textMax
            else -> 0f
        }

        // 箭头：按布局方向取其宽度上的尖端比例位置，对准锚点中心。
        arrow.getLocationInWindow(arrowLocation)
        // Taking away the arrow's own translationX gives its untranslated left, so each call
        // starts from the same base.
        val currentTipPx = arrowLocation[0] - arrow.translationX
        // These fractions of the arrow's width mirror each other across its width for
        // right-to-left layout.
        val tipColumn = if (layoutDirection == LAYOUT_DIRECTION_RTL) 0.25066668f else 0.7493333f
        val targetTipPx = targetLocation[0] + anchor.width / 2f
        // For example, untranslated left 100, width 40 (left-to-right tip near 30 px) and anchor
        // center 160 give translationX ≈ 160 - 130 = 30.
        arrow.translationX = targetTipPx - (currentTipPx + arrow.width * tipColumn)
    }
}
