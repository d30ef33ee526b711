/*
 * Draws a colour swatch as a filled circle on a square view, adding a blue ring while selected.
 * onSizeChanged derives the sizes from the width, and nothing is drawn until then.
 */
package pdf.scanner.scannerapp.free.pdfscanner.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class SignatureColorView constructor(
    context: Context,
    attrs: AttributeSet?
) : AppCompatImageView(context, attrs, 0) {

    /**
     * The initializer sets the field without running the setter, so centerPaint is never touched
     * before it exists; centerPaint reads this value when it is built.
     */
    var textColor: Int = Color.BLUE
        set(value) {
            field = value
            centerPaint.color = value
            invalidate()
        }

    var centerRadius: Float = 0f
    private var selectRadius: Float = 0f
    private var strokeWidth: Float = 0f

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

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (centerRadius == 0f) {
            return
        }

        canvas.drawCircle(width / 2f, height / 2f, centerRadius, centerPaint)

        if (isSelected) {
            selectPaint.strokeWidth = strokeWidth
            canvas.drawCircle(width / 2f, height / 2f, selectRadius, selectPaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Forces a square whose side is the measured height, so the width follows the height.
        setMeasuredDimension(measuredHeight, measuredHeight)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // For a 60 px view, the fill radius is 15 and the ring radius is 20 with a stroke of 3.
        // The ring's outer edge at 21.5 therefore stays inside the 30 px half-width.
        centerRadius = w.toFloat() / 4f
        selectRadius = w.toFloat() / 3f
        strokeWidth = w.toFloat() / 20f
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        invalidate()
    }
}
