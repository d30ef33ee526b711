/*
 * Turns each frame's cumulative animated pixel value into one step of ViewPager2's fake drag.
 */
package app.splash

import android.animation.ValueAnimator
import androidx.viewpager2.widget.ViewPager2
import kotlin.jvm.internal.Ref

class PageScrollUpdateListener(
    private val lastOffset: Ref.IntRef,
    private val pager: ViewPager2
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        try {
            val animatedValue = animator.animatedValue
            val offset = animatedValue as Int
            // Negated so that a rising value drags toward the next page. For example, values 0,
            // 120 and 300 give drags of -120 and then -180.
            val multiplier = -(offset - lastOffset.element)
            pager.fakeDragBy(multiplier.toFloat())
            lastOffset.element = offset
        } catch (_: Exception) {
        }
    }
}
