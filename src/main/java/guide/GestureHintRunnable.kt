/*
 * Builds the guide's looping hint: two ObjectAnimators move the hand view while a ValueAnimator's
 * integer progress drives AnimationProgressListener, which selects cells, and RepeatResetListener,
 * which resets them each loop. All three use the same duration and infinite repeat and start back
 * to back, keeping hand and selection in step. They are stored on the dialog so onDismiss can
 * cancel them.
 */
package guide

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.util4.isRtl

// The hint animation loops every CYCLE * INTERVAL milliseconds.
private const val INTERVAL = 600L
private const val CYCLE = 3

class GestureHintRunnable(
    val dialog: GestureGuideDialog,
    val itemCount: Int,
    val spanCount: Int,
    val cellWidth: Float,
    val activity: FragmentActivity,
    val travelX: Float,
    val startY: Float,
    val travelY: Float
) : Runnable {

    override fun run() {
        dialog.touchGestureView.visibility = View.VISIBLE

        val repeatedPosition = ArrayList<Int>()

        // itemCount here is the dialog's capped count and spanCount its column count. Phone: 6 < 6
        // fails, giving 2 cells of travel; tablet: 6 < 10 gives 0 rows, replaced by a quarter
        // cell.
        val offsetRows = if (itemCount < spanCount * 2) itemCount - spanCount - 1 else spanCount - 1

        var offset = offsetRows * cellWidth
        if (offset == 0f) {
            offset = cellWidth / 4
        }

        val startX: Float = if (activity.isRtl()) {
            -travelX
        } else {
            travelX
        }

        val endX: Float = if (activity.isRtl()) {
            startX - offset
        } else {
            startX + offset
        }

        // Four evenly spaced keyframes: the hand slides across during the first two thirds and
        // holds in the last.
        dialog.translationXAnimator = ObjectAnimator.ofFloat(
            dialog.touchGestureView, "translationX",
            startX,
            startX + (endX - startX) / 2,
            endX,
            endX
        )

        val startY = startY
        val endY = startY + travelY * 1.0f
        val stayStart = startY

        // Y holds for two thirds, then drops by travelY in the last third.
        dialog.translationYAnimator = ObjectAnimator.ofFloat(
            dialog.touchGestureView, "translationY",
            startY,
            stayStart,
            stayStart,
            endY
        )

        dialog.translationXAnimator?.setDuration(INTERVAL * CYCLE)
        dialog.translationXAnimator?.repeatCount = ObjectAnimator.INFINITE

        dialog.translationYAnimator?.setDuration(INTERVAL * CYCLE)
        dialog.translationYAnimator?.repeatCount = ObjectAnimator.INFINITE

        val endMs = INTERVAL * CYCLE
        dialog.progressAnimator = ValueAnimator.ofInt(0, endMs.toInt())
        dialog.progressAnimator?.setDuration(INTERVAL * CYCLE)
        dialog.progressAnimator?.repeatCount = ValueAnimator.INFINITE
        dialog.progressAnimator?.addListener(RepeatResetListener(repeatedPosition, dialog))

        val animationTime = 2 * INTERVAL
        // Phone: 1200 / 3 = 400 per cell; touchEndTime = 1800 / 5 + 1200 = 1560, after which both
        // rows get selected.
        val perItemInterval = animationTime / spanCount

        val touchEndTime = CYCLE * INTERVAL / 5 + animationTime

        dialog.progressAnimator?.addUpdateListener(
            AnimationProgressListener(
                touchEndTime,
                spanCount,
                repeatedPosition,
                perItemInterval,
                dialog
            )
        )

        dialog.translationXAnimator?.start()
        dialog.translationYAnimator?.start()
        dialog.progressAnimator?.start()
    }
}
