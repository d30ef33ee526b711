package app.splash

import android.animation.Animator
import androidx.viewpager2.widget.ViewPager2

/**
 * Brackets the guide's animated page turn with ViewPager2's fake drag: the drag begins when the
 * animator starts (PageScrollUpdateListener moves it) and ends, settling on the nearest page, when
 * the animator ends or is cancelled.
 */
class FakeDragEndListener(private val pager: ViewPager2) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animator: Animator) {
    }

    override fun onAnimationEnd(animator: Animator) {
        if (pager.isFakeDragging) {
            pager.endFakeDrag()
        }
    }

    /**
     * Android calls onAnimationEnd after cancellation too, so cleanup happens in onAnimationEnd
     * even when the scroll is cancelled.
     */
    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationStart(animator: Animator) {
        pager.beginFakeDrag()
    }
}
