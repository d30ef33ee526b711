/*
 * An image view for a placed signature that pads its image by 20 pixels on each side, stretches
 * the image to fill the view, and draws a dashed frame while selected.
 */
package sticker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import androidx.appcompat.widget.AppCompatImageView

/** A placed signature: its image with [padding] on each side and a dashed frame while selected. */
open class SignatureStickerView(context: Context) : AppCompatImageView(context) {
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3f
        color = Color.parseColor("#347DFF")
        pathEffect = DashPathEffect(floatArrayOf(12f, 8f), 0f)
    }

    init {
        setPadding(padding, padding, padding, padding)
        scaleType = ScaleType.FIT_XY
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (isSelected) {
            // The 1.5 inset is half the 3-pixel stroke, so the line stays inside the view. On a
            // view 100 wide, the frame runs from 1.5 to 98.5.
            canvas.drawRect(1.5f, 1.5f, width - 1.5f, height - 1.5f, framePaint)
        }
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // Redraws so the frame shows or hides at once.
        invalidate()
    }

    companion object {
        const val padding = 20
    }
}
