/*
 * Copies each animated Float value straight onto the holder's scan image progress, so the animator
 * must produce Float values or the cast fails.
 */
package app.filter.ui

import android.animation.ValueAnimator
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterAdapter2

class ScanProgressUpdater(
    private val progressHolder: FilterAdapter2.FilterViewHolder,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        progressHolder.scanImage
            .setProgress(animator.getAnimatedValue() as Float)
    }
}
