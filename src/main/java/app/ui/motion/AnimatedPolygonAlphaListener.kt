/*
 * Fades the polygon border view by applying an animated Int alpha to its stroke, fill and mask
 * paints and redrawing it on every frame.
 */
package app.ui.motion

import android.animation.ValueAnimator
import pdf.scanner.scannerapp.free.pdfscanner.view.AnimatedImagePolygonBorderView

class AnimatedPolygonAlphaListener(val view: AnimatedImagePolygonBorderView) :
    ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val i = animation.animatedValue as Int

        with(view) {
            strokePaint.alpha = i
            // Fills and mask scale their own base alpha by the frame value with integer division;
            // for example, i = 128 with strokeAlpha 200 gives 128*200/255 = 100.
            val handleAlpha = (i * strokeAlpha) / 255
            handleFillPaint.alpha = handleAlpha
            pointFillPaint.alpha = handleAlpha

            val maskAlpha = (i * this.maskAlpha) / 255
            maskPaint.alpha = maskAlpha

            invalidate()
        }
    }
}
