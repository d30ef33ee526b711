/*
 * Darkens the camera preview outside a centred rectangular window, marks the window's four corners
 * with short white L-shaped strokes, and places the first child, if it is a TextView, as a tip
 * below the window. A size change posts updateCropOverlay, which computes cropRect, the corner
 * segments and the tip margins that onDraw then paints. setCameraPreviewSize stores the preview
 * size and posts applyPreviewSize. That method changes this view's layout params to match the
 * preview aspect ratio, and the resulting size change rebuilds the overlay. The software layer set
 * in the constructor keeps the CLEAR cut-out inside this view's own bitmap.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.capture

import app.log.ErrorLogger
import app.math.MathUtils
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

class CameraDocCoverView : LinearLayout {
    companion object {
        const val DEFAULT_TYPE = 0
    }

    /**
     * Erases pixels; onDraw uses it to cut the crop window out of the dim fill.
     */
    private val clearXfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    private var previewSize: android.util.Size? = null

    /**
     * The window spans 65% of the view's width and 65% of its height.
     */
    private val widthRatio = 0.65f
    private val heightRatio = 0.65f

    private var cropRect: Rect? = null

    /**
     * Holds eight segments, each as four floats (x0, y0, x1, y1) in the layout that
     * Canvas.drawLines expects.
     */
    private val cornerLines = ArrayList<FloatArray>()

    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * These start in dp and are converted to pixels once in the constructor.
     */
    private var strokeWidth = 4f
    private var inset = 2f
    private var cornerLength = 28f

    /**
     * The first updateCropOverlay call positions the tip without revealing it; later calls make it
     * visible.
     */
    private var initialLayout = true

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        setWillNotDraw(false)

        // Uses the system display metrics rather than the view's context resources for the dp
        // conversion.
        strokeWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, strokeWidth, Resources.getSystem().displayMetrics
        )
        cornerLength = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, cornerLength, Resources.getSystem().displayMetrics
        )
        // Half the stroke width, so a stroke centred this far inside an edge has its outer side on
        // the edge (8 px stroke gives 4 px inset).
        inset = strokeWidth / 2

        linePaint.isAntiAlias = true
        linePaint.color = Color.WHITE
        linePaint.strokeWidth = strokeWidth
    }

    fun updateCropOverlay() {
        val cornerLength = this.cornerLength
        val inset = this.inset
        // The method does nothing before measurement; onSizeChanged calls it again once a size
        // exists.
        if (width == 0 || height == 0) {
            return
        }

        val rectangleWidth = width * widthRatio
        val rectangleHeight = height * heightRatio

        // Example: a 1000x1600 view gives a 650x1040 window with left 175 and margin 280, then top
        // 248, right 825 and bottom 1288 after the height/50 shift of 32.
        val left = ((width - rectangleWidth) / 2).toInt()
        val verticalMargin = ((height - rectangleHeight) / 2).toInt()
        // Both top and bottom move up by height/50, so the window sits slightly above centre and
        // keeps its height.
        val top = verticalMargin - height / 50
        val right = width - left
        val bottom = height - verticalMargin - height / 50

        cropRect = Rect(left, top, right, bottom)

        val lines = cornerLines
        // The list is cleared each call so segments do not pile up across resizes.
        lines.clear()
        // The first four segments are horizontal arms running inward from the left and right
        // edges, inset vertically from the top and bottom.
        cropRect?.let { rect ->
            lines.add(
                floatArrayOf(
                    rect.left.toFloat() * 1.0f,
                    rect.top.toFloat() * 1.0f + inset,
                    rect.left.toFloat() + cornerLength,
                    rect.top.toFloat() * 1.0f + inset
                )
            )

            lines.add(
                floatArrayOf(
                    rect.left.toFloat() * 1.0f,
                    rect.bottom.toFloat() * 1.0f - inset,
                    rect.left.toFloat() + cornerLength,
                    rect.bottom.toFloat() * 1.0f - inset
                )
            )

            lines.add(
                floatArrayOf(
                    rect.right.toFloat() * 1.0f,
                    rect.top.toFloat() * 1.0f + inset,
                    rect.right.toFloat() - cornerLength,
                    rect.top.toFloat() * 1.0f + inset
                )
            )

            lines.add(
                floatArrayOf(
                    rect.right.toFloat() * 1.0f,
                    rect.bottom.toFloat() * 1.0f - inset,
                    rect.right.toFloat() - cornerLength,
                    rect.bottom.toFloat() * 1.0f - inset
                )
            )
            // The last four are vertical arms, right side first and then left, inset horizontally;
            // each pairs with a horizontal arm to form a corner.
            lines.add(
                floatArrayOf(
                    rect.right.toFloat() * 1.0f - inset,
                    rect.top.toFloat() * 1.0f,
                    rect.right.toFloat() * 1.0f - inset,
                    rect.top.toFloat() * 1.0f + cornerLength
                )
            )

            lines.add(
                floatArrayOf(
                    rect.right.toFloat() * 1.0f - inset,
                    rect.bottom.toFloat() * 1.0f,
                    rect.right.toFloat() * 1.0f - inset,
                    rect.bottom.toFloat() * 1.0f - cornerLength
                )
            )
            lines.add(
                floatArrayOf(
                    rect.left.toFloat() * 1.0f + inset,
                    rect.bottom.toFloat() * 1.0f,
                    rect.left.toFloat() * 1.0f + inset,
                    rect.bottom.toFloat() * 1.0f - cornerLength
                )
            )

            lines.add(
                floatArrayOf(
                    rect.left.toFloat() * 1.0f + inset,
                    rect.top.toFloat() * 1.0f,
                    rect.left.toFloat() * 1.0f + inset,
                    rect.top.toFloat() * 1.0f + cornerLength
                )
            )
        }

        val tipView = getChildAt(0)
        if (tipView is TextView) {
            // This is the gap below the window. In the example it is 1600-1288 = 312, giving the
            // tip a top margin of 31+1288 = 1319 and a bottom margin of 93.
            val distance = height - (cropRect?.bottom
                ?: 0)

            // New MATCH_PARENT params each call, so the tip fills the band between these margins.
            val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            params.setMargins(0, distance / 10 + (cropRect?.bottom
                ?: 0), 0, distance * 3 / 10)
            tipView.setLayoutParams(params)
            updateViewLayout(getChildAt(0), params)

            if (!initialLayout) {
                tipView.visibility = View.VISIBLE
            }

        }

        initialLayout = false
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn until updateCropOverlay has produced a cropRect.
        cropRect?.let { crop ->

            maskPaint.xfermode = null
            maskPaint.color = Color.parseColor("#90000000")
            canvas.drawRect(
                0f, 0f, width.toFloat(), height.toFloat(), maskPaint
            )

            maskPaint.xfermode = clearXfermode
            canvas.drawRect(crop, maskPaint)

            cornerLines.forEach { line ->
                canvas.drawLines(line, linePaint)
            }

        }
    }


    // Resizes this view to the aspect ratio of the camera preview.
    fun applyPreviewSize(cameraDocsCoverView: CameraDocCoverView) {
        // Acts on the passed view; setCameraPreviewSize passes this. It does nothing until the
        // view is laid out and a preview size is known.
        if (cameraDocsCoverView.width != 0 && cameraDocsCoverView.height != 0 && cameraDocsCoverView.previewSize != null) {
            val viewRatio =
                cameraDocsCoverView.width * 1.0f / cameraDocsCoverView.height
            try {
                cameraDocsCoverView.previewSize!!.let { size ->
                    val previewRatio = size.height * 1.0f / size.width

                    // Example: a view of 1080x2000 has ratio 0.54 < 0.5625, so the height shrinks
                    // to about 1920 and padding becomes 40 top and bottom.
                    if (previewRatio > viewRatio) {
                        val height = MathUtils.roundToInt(cameraDocsCoverView.width * 1.0f / previewRatio + 0.5f)
                        val padding = (cameraDocsCoverView.height - height) / 2
                        val lp = cameraDocsCoverView.getLayoutParams() as MarginLayoutParams
                        lp.setMargins(0, padding, 0, padding)
                        lp.width = cameraDocsCoverView.width
                        lp.height = cameraDocsCoverView.height - padding * 2
                        if (cameraDocsCoverView.getParent() is ViewGroup) {
                            (cameraDocsCoverView.getParent() as ViewGroup).updateViewLayout(
                                cameraDocsCoverView, lp
                            )
                        }
                    } else {
                        // This reduces to width = size.height * parentHeight / size.width. For a
                        // 1200x2000 view in a 2000-high parent, that is 1125, giving padding 37.
                        val scaledWidth = size.width * 1.0f * cameraDocsCoverView.height / (cameraDocsCoverView.getParent() as View).height
                        val width = MathUtils.roundToInt(size.height / scaledWidth * cameraDocsCoverView.height)
                        val padding = (cameraDocsCoverView.width - width) / 2
                        if (padding > 0) {
                            val lp = cameraDocsCoverView.getLayoutParams() as MarginLayoutParams
                            lp.setMargins(padding, 0, padding, 0)
                            lp.width = width
                            lp.height = cameraDocsCoverView.height
                            if (cameraDocsCoverView.getParent() is ViewGroup) {
                                (cameraDocsCoverView.getParent() as ViewGroup).updateViewLayout(
                                    cameraDocsCoverView, lp
                                )
                            }
                        } else {
                            // No resize means no onSizeChanged call, so the overlay is rebuilt
                            // directly here.
                            updateCropOverlay()
                        }
                    }
                }
            } catch (tr: Exception) {
                ErrorLogger.logError("cdvvfaf", tr)
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Posted so that the child re-layout done by updateCropOverlay runs after the current
        // layout pass rather than inside it.
        post {
            updateCropOverlay()
        }
    }

    fun setCameraPreviewSize(cameraPreviewSize: android.util.Size) {
        // Repeated identical sizes are ignored; the post lets the view be laid out before
        // applyPreviewSize reads width and height.
        if (this.previewSize != cameraPreviewSize) {
            this.previewSize = cameraPreviewSize
            post {
                applyPreviewSize(this)
            }
        }
    }
}
