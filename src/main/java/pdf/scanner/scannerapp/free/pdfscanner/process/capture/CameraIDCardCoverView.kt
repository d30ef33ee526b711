/*
 * The cutout's proportions are set from outside through aspectWidth and aspectHeight, and they
 * swap when the device turns sideways. setOrientationChanged sorts raw degree readings into 0, 90,
 * 180 or 270. Only a change of bucket calls applyRotation, which recomputes cardRect and redraws.
 * cardRect is also recomputed on every measure and whenever the type changes. The orientation
 * listener is enabled only while the view is attached to a window.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.capture

import app.click.IdCardOrientationListener
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

/**
 * Card-scan capture overlay: dims the area outside a rounded card cutout and, for
 * card type 11, draws a dashed guide line across the middle of the cutout.
 *
 * The cutout is cleared with [PorterDuff.Mode.CLEAR] on a software layer.
 */
class CameraIDCardCoverView(context: Context, attrs: AttributeSet?) :
    View(context, attrs, 0) {

    /**
     * The default is A4 portrait proportions, width to height.
     */
    var aspectWidth = 210f
    var aspectHeight = 297f

    /**
     * Pixel size of the cutout, written by updateCardRect.
     */
    var cardWidth = 0f
    var cardHeight = 0f
    private var cardRect: RectF? = null
    private val clearXfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    /**
     * The cutout fills about 8/9 of the limiting dimension.
     */
    private val fillRatio = 0.8888889f
    /**
     * Raw pixels, not converted from dp.
     */
    private val cornerRadius = 10f

    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var cardType: Int = 9

    private val guidePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isAntiAlias = true
        color = context.resources.getColor(2131099729)
        // Dashes 20 dp long with 14 dp gaps.
        pathEffect = DashPathEffect(floatArrayOf(dpToPx(20f), dpToPx(14f)), 0f)
        strokeWidth = dpToPx(4f)
        strokeCap = Paint.Cap.ROUND
    }

    /**
     * Kept in dp and converted when drawing. Half of it pulls the guide's ends inward so the round
     * caps stay inside the cutout.
     */
    private val guideStrokeWidth = 4f

    companion object {
        @JvmStatic
        fun dpToPx(dp: Float): Float {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics)
        }
    }

    init {
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    /**
     * Built with this view; enabled on attach and disabled on detach.
     */
    private val orientationListener: IdCardOrientationListener? =
        IdCardOrientationListener(context, this)

    // Recomputes cardRect from the measured size and the aspect ratio. At 0°/180°
    // the ratio is aspectWidth:aspectHeight; at 90°/270° it is swapped. The card
    // fills fillRatio of whichever dimension is the limit.
    fun updateCardRect() {
        val vw = measuredWidth
        val vh = measuredHeight
        val wFrac: Float = if (portrait) aspectWidth else aspectHeight
        val hFrac: Float = if (portrait) aspectHeight else aspectWidth

        val cardRatio = wFrac / hFrac
        // Example: a 1000x1600 view in portrait A4 gives cardRatio 0.707 and screenRatio 0.625, so
        // the width is limiting: an 888.9x1257 card at left 55.6, top 171.5. Sideways, the ratio
        // is 1.414, still width-limited, giving 888.9x628.5.
        val screenRatio = vw.toFloat() / vh.toFloat()
        if (screenRatio <= cardRatio) {
            cardWidth = vw * fillRatio
            cardHeight = cardWidth / cardRatio
        } else {
            cardHeight = vh * fillRatio
            cardWidth = cardHeight * cardRatio
        }
        val left = (vw - cardWidth) / 2f
        val top = (vh - cardHeight) / 2f
        cardRect = RectF(left, top, vw - left, vh - top)
    }

    fun setIDCardType(type: Int) {
        // The type decides whether onDraw adds the guide line.
        cardType = type
        updateCardRect()
        invalidate()
    }

    // True while the device is held at 0° or 180°.
    private var portrait: Boolean = true

    // Last orientation bucket applied: 0, 90, 180 or 270.
    private var orientation: Int = 0

    // Flips the cutout orientation for the given rotation and redraws.
    fun applyRotation(degrees: Int) {
        portrait = (degrees == 0 || degrees == 180)
        updateCardRect()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Recomputing after each measure keeps the cutout in step with the view's size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        updateCardRect()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The shared paint still holds CLEAR from the previous frame.
        maskPaint.xfermode = null
        maskPaint.color = Color.parseColor("#90000000")
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), maskPaint)

        maskPaint.xfermode = clearXfermode
        cardRect?.let { canvas.drawRoundRect(it, cornerRadius, cornerRadius, maskPaint) }

        val rect = cardRect
        if (rect != null && cardType == 11) {
            val paint = guidePaint
            val sw = guideStrokeWidth
            if (portrait) {
                // The view centre is also the cutout centre, because cardRect is centred.
                val y = height / 2f
                canvas.drawLine(rect.left + dpToPx(sw) / 2f, y, rect.right - dpToPx(sw) / 2f, y, paint)
            } else {
                val x = width / 2f
                canvas.drawLine(x, rect.top + dpToPx(sw) / 2f, x, rect.bottom - dpToPx(sw) / 2f, paint)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Enabling is skipped when the listener reports that it cannot detect orientation; detach
        // mirrors this check.
        if (orientationListener != null && orientationListener.canDetectOrientation()) {
            orientationListener.enable()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (orientationListener != null && orientationListener.canDetectOrientation()) {
            orientationListener.disable()
        }
    }

    fun setOrientationChanged(orientationDegree: Int) {
        var targetOrientation = orientationDegree
        // Negative readings are ignored. Readings of 20 or less, or 340 or more, mean 0.
        if (orientationDegree >= 0) {
            if (orientationDegree < 340 && orientationDegree > 20) {
                // Readings in the gaps between buckets (e.g. 45 or 130) change nothing, so the
                // cutout does not flicker near boundaries; 100 maps to 90.
                if (70 <= orientationDegree && orientationDegree < 111) {
                    targetOrientation = 90
                    // Redraws only when the bucket changes, not on every sensor event.
                    if (orientation != targetOrientation) {
                        orientation = targetOrientation
                        applyRotation(targetOrientation)
                    }
                } else if (160 <= orientationDegree && orientationDegree < 201) {
                    targetOrientation = 180
                    if (orientation != targetOrientation) {
                        orientation = targetOrientation
                        applyRotation(targetOrientation)
                    }
                } else if (250 <= orientationDegree && orientationDegree < 291) {
                    targetOrientation = 270
                    if (orientation != targetOrientation) {
                        orientation = targetOrientation
                        applyRotation(targetOrientation)
                    }
                }
            } else {
                targetOrientation = 0
                if (orientation != targetOrientation) {
                    orientation = targetOrientation
                    applyRotation(targetOrientation)
                }
            }
        }
    }

    var currentType: Int
        get() = cardType
        set(currentType) {
            cardType = currentType
        }

}
