/*
 * Per-frame listener that drives a FilterAdapter2 holder's progress from elapsed wall-clock time
 * since startTime, not from the animator's value, so the bar, text, spinner and Lottie stay in
 * step.
 */
package app.filter.ui

import android.animation.ValueAnimator
import android.os.SystemClock
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterAdapter2

class ProgressAnimationUpdater(
    private val startTime: Long,
    private val holder: FilterAdapter2.FilterViewHolder,
    private val owner: FilterAdapter2,
) : android.animation.ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: android.animation.ValueAnimator) {
        val elapsedSinceStart = SystemClock.elapsedRealtime() - startTime
        // Clamped at zero, so a startTime later than now gives no negative progress.
        val currentElapsed = if (elapsedSinceStart < 0L) {
            0L
        } else {
            elapsedSinceStart
        }

        val holder = holder

        // Update progress bar
        holder.progressBar.progress = owner.computeProgressStep(currentElapsed)

        owner.updateProgressText(holder, currentElapsed)

        // Fill progress over 4020 ms
        val fillProgress = (currentElapsed.toFloat() / 4020f).coerceIn(0f, 1f)
        // Example: 2010 ms elapsed gives 0.5, and from 4020 ms on it stays 1.
        holder.spinnerView.setProgress(fillProgress)

        FilterAdapter2.updateLottieProgress(holder, currentElapsed)
    }
}
