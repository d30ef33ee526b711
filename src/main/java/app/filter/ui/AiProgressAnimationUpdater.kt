package app.filter.ui

import android.animation.ValueAnimator
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterAdapter2

/** Progress animation for the AI filter panel. */
class AiProgressAnimationUpdater(
    private val holder: FilterAdapter2.FilterViewHolder,
    private val owner: FilterAdapter2,
) : android.animation.ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: android.animation.ValueAnimator) {
        // The animator must produce Int values, which are used directly as the bar's progress.
        val v = animator.getAnimatedValue() as Int
        val holder = holder

        // Update progress bar
        holder.progressBar.progress = v
        // Sync the progress drawable
        val aiDrawable = holder.aiProgressDrawable
        if (aiDrawable != null) {
            aiDrawable.setCompletionFraction(animator.getAnimatedFraction())
        }
        // Fade in the title over the first 120 ms
        val fadeAlpha = (animator.getCurrentPlayTime().toFloat() / 120f)
            .coerceIn(0f, 1f)
        // For example, 60 ms of play time gives 0.5 before easing. Full alpha is reached at 120
        // ms.
        holder.titleText.setAlpha(
            owner.easeInterpolator.getInterpolation(fadeAlpha)
        )
    }
}
