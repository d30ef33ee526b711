/*
 * Draws a bundled image inset by four stroke widths, then overlays a quadrilateral given in
 * fractions of that image rectangle: a mask outside it, an outline, a dot at each corner and a
 * rotated pill at each edge midpoint. currentPoints holds one of two fixed point sets, and
 * setAutoCrop switches between them. Every paint starts transparent. A 600 ms accelerating
 * animator from 0 to 255 starts at construction and again after each switch, and its updates go to
 * a listener that receives this view.
 */
package pdf.scanner.scannerapp.free.pdfscanner.view

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Region
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateInterpolator
import app.ui.motion.AnimatedPolygonAlphaListener
import app.ui.motion.TargetTaskRunnable
import pdf.scanner.scannerapp.free.pdfscanner.R
import kotlin.math.atan2

class AnimatedImagePolygonBorderView : View {

    private val strokeWidth = resources.getDimensionPixelSize(R.dimen.crop_border_width).toFloat()
    private val cornerRadius = resources.getDimensionPixelSize(R.dimen.crop_handle_corner).toFloat()
    private val dotRadius = resources.getDimensionPixelSize(R.dimen.crop_handle_radius).toFloat()
    private val image: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.crop_image)

    private val defaultPoints = listOf(
        PointF(0f, 0f), PointF(1f, 0f),
        PointF(1f, 1f), PointF(0f, 1f)
    )

    private val autoCropPoints = listOf(
        PointF(0.3965f, 0.1449f),
        PointF(0.7420f, 0.0990f),
        PointF(0.7737f, 0.8822f),
        PointF(0.4271f, 0.9257f)
    )

    /**
     * Read on every draw; the points are fractions from 0 to 1 of the image rectangle, not pixels.
     */
    private var currentPoints = autoCropPoints

    internal val strokeAlpha = 204 // 80%
    internal val maskAlpha = 77    // 0.3f * 255 ≈ 77

    internal val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@AnimatedImagePolygonBorderView.strokeWidth
        color = Color.argb(255, 16, 125, 255)
        alpha = 0
    }

    internal val handleFillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.argb(0, 255, 255, 255)
    }

    internal val pointFillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.argb(0, 255, 255, 255)
    }

    internal val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.argb(0, 0, 0, 0)
    }

    /**
     * Declared before the init block, so it already exists when init starts it; Kotlin runs
     * property initializers and init blocks in source order.
     */
    internal val animator = ValueAnimator.ofInt(0, 255).apply {
        duration = 600
        interpolator = AccelerateInterpolator()
        addUpdateListener(AnimatedPolygonAlphaListener(this@AnimatedImagePolygonBorderView))
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        animator.start()
        setLayerType(LAYER_TYPE_HARDWARE, null)
        invalidate()
        post(TargetTaskRunnable(this, 0))
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Example: with a 3 px stroke on a 1000x800 view, padding is 12 and the image fills
        // 12..988 by 12..788, so the default corner (1,1) maps to (988,788).
        val padding = 4f * strokeWidth
        val drawRect = RectF(padding, padding, width - padding, height - padding)
        canvas.drawBitmap(image, null, drawRect, null)

        val points = currentPoints.map {
            PointF(
                drawRect.left + it.x * drawRect.width(),
                drawRect.top + it.y * drawRect.height()
            )
        }

        val path = Path().apply {
            if (points.isNotEmpty()) {
                moveTo(points[0].x, points[0].y)
                for (i in 1 until points.size) lineTo(points[i].x, points[i].y)
                close()
            }
        }

        canvas.save()
        // DIFFERENCE clips away the polygon, so the mask only covers image area outside it;
        // restore removes the clip so the outline and handles are drawn unclipped.
        canvas.clipPath(path, Region.Op.DIFFERENCE)
        canvas.drawRect(drawRect, maskPaint)
        canvas.restore()

        canvas.drawPath(path, strokePaint)

        points.forEach {
            canvas.drawCircle(it.x, it.y, dotRadius, pointFillPaint)
            canvas.drawCircle(it.x, it.y, dotRadius, strokePaint)
        }

        // Edge i runs to point i+1, wrapping to point 0 for the last edge. The canvas is moved to
        // the edge midpoint and rotated to the edge angle, so the pill, 4 dotRadius long and 2
        // cornerRadius thick, lies along the edge. For example, a top edge from (12,12) to
        // (988,12) gives angle 0 at (500,12).
        for (i in points.indices) {
            val start = points[i]
            val end = points[(i + 1) % points.size]
            val mx = (start.x + end.x) / 2
            val my = (start.y + end.y) / 2
            val angle = Math.toDegrees(
                atan2((end.y - start.y).toDouble(), (end.x - start.x).toDouble())
            ).toFloat()

            canvas.save()
            canvas.translate(mx, my)
            canvas.rotate(angle)

            val rect = RectF(-2f * dotRadius, -cornerRadius, 2f * dotRadius, cornerRadius)
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, handleFillPaint)
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, strokePaint)

            canvas.restore()
        }

    }

    /**
     * Cancels the running animation, swaps the point set that onDraw reads, then restarts the
     * animator on a later main-loop pass through post; this method does not invalidate by itself.
     */
    fun setAutoCrop(isAuto: Boolean) {
        animator.cancel()
        currentPoints = if (isAuto) autoCropPoints else defaultPoints
        post { animator.start() }
    }

}
