/*
 * Draws a watermark colour swatch as a filled circle sized from the view height. Black gets a grey
 * outline, and a blue ring is added while selected. Nothing is drawn before onSizeChanged sets the
 * radii.
 */
package pdf.scanner.scannerapp.free.pdfscanner.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class WatermarkColorView constructor(
    context: Context,
    attrs: AttributeSet?
) : AppCompatImageView(context, attrs, 0) {

    /**
     * The initializer bypasses the setter, so centerPaint can read this value when it is built.
     * Later assignments recolour the fill and redraw.
     */
    var textColor: Int = Color.BLUE
        set(value) {
            field = value
            centerPaint.color = value
            invalidate()
        }

    var centerRadius: Float = 0f
    var selectRadius: Float = 0f
    var strokeWidth: Float = 0f

    private val centerPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = textColor
    }

    private val selectPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        color = Color.parseColor("#107DFF")
    }

    private val ringPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        color = Color.parseColor("#748192")
        strokeWidth = 3f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (centerRadius == 0f) {
            return
        }

        canvas.drawCircle(width / 2f, height / 2f, centerRadius, centerPaint)

        // Outline black so it stays visible against a dark background
        if (Color.parseColor("#000000") == textColor) {
            // The 3 px stroke is centred 2 px inside the fill's edge, so the grey outline covers
            // radii from centerRadius minus 3.5 to minus 0.5, within the black disc.
            canvas.drawCircle(width / 2f, height / 2f, centerRadius - 2f, ringPaint)
        }

        if (isSelected) {
            selectPaint.strokeWidth = strokeWidth
            canvas.drawCircle(width / 2f, height / 2f, selectRadius, selectPaint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // For a 60 px height, the fill radius is 20, the stroke is 3 and the ring radius is 27.
        // The ring's outer edge at 28.5 stays inside the 30 px half-height. Unlike
        // SignatureColorView, the view is not forced square.
        centerRadius = h.toFloat() / 3f
        strokeWidth = h.toFloat() / 20f
        selectRadius = h.toFloat() / 2f - strokeWidth
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        invalidate()
    }
}
