/*
 * Overlays a white rule-of-thirds grid, two horizontal and two vertical lines, on the region that
 * a camera preview of a given size covers inside this view. Segments are computed into gridLines
 * whenever the view size or the preview size changes, and onDraw only reads them. Nothing is drawn
 * until both a nonzero size and a preview size are known.
 */
package pdf.scanner.scannerapp.free.pdfscanner.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Size
import android.view.View
import app.log.ErrorLogger

class CameraGridView(context: Context, attrs: AttributeSet?) : View(context, attrs, 0) {
    private var previewSize: Size? = null
    private val gridPaint = Paint()
    private val gridLines = ArrayList<FloatArray>()

    init {
        gridPaint.style = Paint.Style.FILL
        gridPaint.isAntiAlias = true
        // Rounds 1 dp to whole pixels; for example, density 2.75 gives 3.25, which truncates to 3.
        var strokeWidth = (1.0f * context.resources.displayMetrics.density + 0.5).toInt().toFloat()
        gridPaint.strokeWidth = strokeWidth

        gridPaint.color = Color.WHITE

    }

    private fun computeGridLines() {
        // Returns before clearing, so lines from an earlier computation stay in place.
        if (width == 0 || height == 0 || previewSize == null) {
            return
        }

        gridLines.clear()
        try {

            val vRatio = width * 1.0f / height
            // pRatio is the preview's height over its width, compared with the view's width over
            // its height. Example: a 1080x1920 view (0.5625) with a 1280x960 preview (0.75) takes
            // this branch, giving target height 1440 and padding 240; rows run full width at y 720
            // and 1200, and columns at x 360 and 720 run from y 240 to 1680.
            val pRatio = 1.0f * previewSize!!.height / previewSize!!.width
            if (pRatio > vRatio) {
                val targetHeight = 1.0f * width / pRatio
                val rowHeight = targetHeight / 3.0f
                val horPadding = (height - targetHeight) / 2
                // draw rows
                var y = horPadding + rowHeight
                gridLines.add(floatArrayOf(0f, y, width.toFloat(), y))
                y = horPadding + 2 * rowHeight
                gridLines.add(floatArrayOf(0f, y, width.toFloat(), y))
                // draw cols
                var x = width / 3.0f
                gridLines.add(
                    floatArrayOf(
                        x, horPadding, x,
                        (horPadding + targetHeight)
                    )
                )
                x = 2 * width / 3.0f
                gridLines.add(
                    floatArrayOf(
                        x, horPadding, x,
                        (horPadding + targetHeight)
                    )
                )
            } else {
                // Otherwise the grid spans the full height and is centered horizontally, with the
                // width scaled through the parent's height. Example: a 1920x1080 preview in a
                // 1080x1920 view whose parent is 1920 tall gives targetWidth 1920, ratio 0.5625,
                // colWidth 1080 and padding 0.
                val targetWidth = previewSize!!.width * 1.0f * height / (parent as View).height
                val pCurrentRatio = previewSize!!.height * 1.0f / targetWidth
                val colWidth = pCurrentRatio * height
                val horPadding = (width - colWidth) / 2
                // draw rows
                gridLines.add(
                    floatArrayOf(
                        horPadding, height / 3.0f,
                        (width - horPadding), height / 3.0f
                    )
                )
                gridLines.add(
                    floatArrayOf(
                        horPadding, 2 * height / 3.0f,
                        (width - horPadding), 2 * height / 3.0f
                    )
                )
                // draw cols
                var x = horPadding + colWidth / 3.0f
                gridLines.add(
                    floatArrayOf(
                        x, 0f, x,
                        height.toFloat()
                    )
                )
                x = horPadding + 2 * colWidth / 3.0f
                gridLines.add(
                    floatArrayOf(
                        x, 0f, x,
                        height.toFloat()
                    )
                )
            }
        } catch (e: Exception) {
            // A failure, such as a parent that is not a View, is logged and keeps whatever lines
            // were added before it.
            ErrorLogger.logError("cgviarsl", e)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (line in gridLines) {
            // Each entry holds one segment as x0, y0, x1, y1.
            canvas.drawLines(line, gridPaint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        computeGridLines()
    }

    fun setCameraPreviewSize(cameraPreviewSize: Size) {
        // An equal size skips all work; postInvalidate allows this to be called off the UI thread.
        if (cameraPreviewSize == previewSize) {
            return
        }
        previewSize = cameraPreviewSize
        computeGridLines()
        postInvalidate()
    }
}
