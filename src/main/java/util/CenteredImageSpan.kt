/*
 * Sizes and draws an ImageSpan's drawable so that its vertical centre sits on the centre of the
 * text's ascent-to-descent band. getSize widens the line's font metrics only as far as the image
 * needs, and draw moves the canvas to the matching offset from the baseline before drawing.
 */
package util

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/** An inline image centred on the text line instead of sitting on the baseline. */
class CenteredImageSpan(drawable: Drawable) : ImageSpan(drawable) {

    /**
     * When fm is given, the line grows only if the image is taller than the text. With ascent -40
     * and descent 10, the centre is -15, so a 60 px image sets ascent to min(-40, -45) = -45 and
     * descent to max(10, 15) = 15. The advance returned is bounds.right, which equals the width
     * when the bounds start at 0.
     */
    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val bounds = drawable.bounds
        if (fm != null) {
            val textFm = paint.fontMetricsInt
            val textHeight = textFm.descent - textFm.ascent
            val centre = textFm.ascent + textHeight / 2
            fm.ascent = minOf(textFm.ascent, centre - bounds.height() / 2)
            fm.descent = maxOf(textFm.descent, centre + bounds.height() / 2)
            fm.top = fm.ascent
            fm.bottom = fm.descent
        }
        return bounds.right
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val d = drawable
        canvas.save()
        val fm = paint.fontMetricsInt
        // The offset is taken from the baseline y using the paint's own metrics, not the widened
        // ones: with y = 100, ascent -40, descent 10 and a 60 px image, transY = 100 - 15 - 30 =
        // 55, so the image spans 55 to 115 around 85.
        val transY = y + (fm.descent + fm.ascent) / 2 - d.bounds.height() / 2
        canvas.translate(x, transY.toFloat())
        d.draw(canvas)
        // restore undoes the translation so that later spans and text draw at their own positions.
        canvas.restore()
    }
}
