package app.splash

import android.animation.Animator
import android.os.SystemClock
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import androidx.viewpager2.widget.ViewPager2

class FakeDragEndListener(private val pager: ViewPager2) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animator: Animator) {
    }

    /**
     * Does nothing unless m is set. The velocity is computed in pixels per second and capped by e,
     * which onAnimationStart sets from scaledMaximumFlingVelocity.
     */
    override fun onAnimationEnd(animator: Animator) {
        val dragHelper = pager.n
        val scrollAdapter = dragHelper.b
        if (scrollAdapter.m) {
            if (scrollAdapter.f != 1 || scrollAdapter.m) {
                scrollAdapter.m = false
                scrollAdapter.e()
                val scrollState = scrollAdapter.g
                val state = scrollState.c
                if (state == 0) {
                    val targetPosition = scrollState.a
                    if (targetPosition != scrollAdapter.h) {
                        scrollAdapter.a(targetPosition)
                    }
                    scrollAdapter.b(0)
                    scrollAdapter.c()
                } else {
                    scrollAdapter.b(2)
                }
            }
            val velocityTracker = dragHelper.d
            velocityTracker.computeCurrentVelocity(1000, dragHelper.e.toFloat())
            val xVelocity = velocityTracker.xVelocity.toInt()
            val yVelocity = velocityTracker.yVelocity.toInt()
            // When J does not accept the velocities, the nearest snap view is found and scrolled
            // to. The scroll is skipped when both snap distances are zero.
            if (!dragHelper.c.J(xVelocity, yVelocity)) {
                val recycler = dragHelper.a
                val view = recycler.k.findSnapView(recycler.g)
                if (view != null) {
                    val snapDistances = recycler.k.calculateDistanceToFinalSnap(recycler.g, view)
                    val dx = snapDistances[0]
                    if (dx != 0 || snapDistances[1] != 0) {
                        val smoothScroller = recycler.j
                        smoothScroller.m0(dx, snapDistances[1], null as android.view.animation.Interpolator?, false)
                    }
                }
            }
        }
    }

    /**
     * Android calls onAnimationEnd after cancellation too, so cleanup happens in onAnimationEnd
     * even when the scroll is cancelled.
     */
    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationStart(animator: Animator) {
        val dragHelper = pager.n
        val scrollAdapter = dragHelper.b
        // Returns without resetting anything when f is already 1.
        if (scrollAdapter.f == 1) {
            return
        }
        dragHelper.g = 0
        dragHelper.f = 0
        dragHelper.h = SystemClock.uptimeMillis()
        // The tracker and its maximum fling velocity are created only once and cleared on later
        // drags.
        var velocityTracker = dragHelper.d
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain()
            dragHelper.d = velocityTracker
            val viewConfiguration = ViewConfiguration.get(dragHelper.a.context)
            dragHelper.e = viewConfiguration.scaledMaximumFlingVelocity
        } else {
            velocityTracker.clear()
        }
        scrollAdapter.e = 4
        scrollAdapter.d(true)
        if (scrollAdapter.f != 0) {
            val recycler = dragHelper.c
            recycler.setScrollState(0)
            val viewFlinger = recycler.e0
            recycler.removeCallbacks(viewFlinger)
            viewFlinger.c.abortAnimation()
            val layoutManager = recycler.m
            if (layoutManager != null) {
                layoutManager.stopSmoothScroller()
            }
        }
        val downTime = dragHelper.h
        // Seeds the tracker with an action-0 (ACTION_DOWN) event at (0, 0) at the stored down
        // time. The event is recycled once it is added.
        val motionEvent = MotionEvent.obtain(
            downTime,
            downTime,
            0,
            0.0f,
            0.0f,
            0
        )
        dragHelper.d.addMovement(motionEvent)
        motionEvent.recycle()
    }
}
