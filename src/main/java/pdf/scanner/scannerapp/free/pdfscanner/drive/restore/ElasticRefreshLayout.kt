/*
 * Wraps one scrolling child in a pull-to-refresh container driven by nested scrolling from that
 * child. Downward scroll the child leaves unconsumed is damped into a drag offset that moves both
 * a spinner row, laid out just above the top edge, and the child; upward scroll first takes that
 * offset back. Releasing at or past the threshold sets refreshing, parks the offset at
 * refreshHeight, pads the child's bottom by the same amount and calls onRefreshListener;
 * setRefreshing(false) ends it. Only setDragOffset assigns dragOffset, and it also drives spinner
 * alpha, progress and a one-time haptic.
 */
package pdf.scanner.scannerapp.free.pdfscanner.drive.restore

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import app.ui.motion.ViewAnimatorListener
import content.ColorResolver
import nestedscroll.NestedScrollHelper
import nestedscroll.NestedScrollParent
import restore.SpinnerDrawable

/**
 * Expects the spinner row at child index 0, added in init, and the content declared in XML at
 * index 1.
 */
class ElasticRefreshLayout(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs, 0), NestedScrollParent {

    private val spinnerView: ImageView
    private val spinner: SpinnerDrawable
    /**
     * Stays null until onFinishInflate, and every method that uses it skips the work while it is
     * null.
     */
    private var contentView: View? = null
    // Bottom padding the content child had before any refresh inset was applied
    private var contentPaddingBottom: Int = 0

    private val indicatorHeight: Int
    private val refreshThreshold: Int
    private val refreshHeight: Int
    private val maxDragDistance: Int

    private var dragOffset = 0
    // Fractional part of the damped drag carried over between scroll events
    private var scrollRemainder = 0f
    private var refreshing = false
    /**
     * Set once the offset reaches the threshold and the spinner is started, so the haptic fires
     * once per crossing instead of on every scroll event.
     */
    private var hapticFired = false
    private var offsetAnimator: ValueAnimator? = null

    private val nestedScrollHelper = NestedScrollHelper()

    var onRefreshListener: (() -> Unit)? = null

    init {
        val density = resources.displayMetrics.density
        // With density 2.625, indicatorHeight and refreshThreshold are both 105 px and
        // maxDragDistance is 315 px; refreshHeight equals indicatorHeight, so the parked refresh
        // offset sits exactly at the threshold.
        indicatorHeight = (40 * density).toInt()
        refreshThreshold = (40 * density).toInt()
        refreshHeight = indicatorHeight
        maxDragDistance = (120 * density).toInt()

        spinner = SpinnerDrawable(context).apply {
            setColor(colorAccent)
            setStrokeWidth(density * 2f)
            radius = density * 10f
            // Hidden at rest, and fades in as setDragOffset raises alpha with the drag.
            alpha = 0
        }

        spinnerView = ImageView(context).apply {
            setImageDrawable(spinner)
            scaleType = ImageView.ScaleType.CENTER
            val paddingPx = (16 * resources.displayMetrics.density).toInt()
            setPadding(0, 0, 0, paddingPx)
        }
        // Index 0 draws the row behind the content and leaves the XML child at index 1 for
        // onFinishInflate.
        addView(spinnerView, 0, LayoutParams(LayoutParams.MATCH_PARENT, refreshHeight, Gravity.TOP))
    }

    private val colorAccent: Int
        get() = ColorResolver.getColor(context, 2131099729)

    override fun onFinishInflate() {
        super.onFinishInflate()
        // childCount already includes the spinner row, so fewer than two means no content child;
        // children past index 1 are ignored.
        if (childCount < 2) {
            throw IllegalStateException("ElasticRefreshLayout requires exactly 1 content child declared in XML")
        }
        val child = getChildAt(1)
        // Taken once here as the baseline that setContentRefreshInset adds refreshHeight to.
        contentPaddingBottom = child.paddingBottom
        contentView = child
    }

    private fun setContentRefreshInset(active: Boolean) {
        val view = contentView ?: return
        // With base padding 24 and refreshHeight 105, the target is 129 while active and 24
        // otherwise; the comparison skips a setPadding call that would change nothing.
        val target = contentPaddingBottom + if (active) refreshHeight else 0
        if (view.paddingBottom != target) view.setPadding(
            view.paddingLeft,
            view.paddingTop,
            view.paddingRight,
            target
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val w = r - l
        val h = b - t
        // The row spans the band from -indicatorHeight to 0, above the visible area, so it only
        // shows through translationY.
        spinnerView.layout(0, -indicatorHeight, w, 0)
        contentView?.layout(0, 0, w, h)
        // Reapplies the current offset so a relayout does not drop the translation.
        setDragOffset(dragOffset)
    }

    fun setDragOffset(offset: Int) {
        dragOffset = offset.coerceIn(0, maxDragDistance)
        spinnerView.translationY = dragOffset.toFloat()
        contentView?.translationY = dragOffset.toFloat()
        // While refreshing, only translation changes; alpha and the spinner state stay as
        // setRefreshing or onStopNestedScroll left them.
        if (refreshing) return
        // With threshold 105, offset 52 gives a fraction of about 0.495 and an alpha of 126; any
        // offset of 105 or more gives 1 and full alpha.
        val fraction = (dragOffset.toFloat() / refreshThreshold).coerceAtLeast(0f).coerceAtMost(1f)
        val alpha = (255 * fraction).toInt()
        spinner.alpha = alpha
        val atThreshold = fraction >= 1f
        if (atThreshold && !hapticFired) {
            hapticFired = true
            spinner.start()
            performHapticFeedback(
                HapticFeedbackConstants.LONG_PRESS,
                HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
            )
        } else if (!atThreshold && hapticFired) {
            hapticFired = false
            spinner.stop()
        }
        // Progress follows the drag only below the threshold; once the spinner is started it is
        // left alone.
        if (!hapticFired) {
            spinner.progress = fraction
            spinner.invalidateSelf()
        }
        spinnerView.invalidate()
    }

    private fun animateTo(target: Int) {
        // Cancelling first stops two animators from writing the offset at once.
        offsetAnimator?.cancel()
        val anim = ValueAnimator.ofInt(dragOffset, target).apply {
            duration = 220
            addUpdateListener(ViewAnimatorListener(this@ElasticRefreshLayout, 1))
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // onAnimationEnd also runs on cancel, so this cleanup happens only when the
                    // offset actually reached 0.
                    if (dragOffset == 0) {
                        spinner.stop()
                        if (!refreshing) setContentRefreshInset(false)
                    }
                }
            })
        }
        anim.start()
        offsetAnimator = anim
    }

    fun setRefreshing(r: Boolean) {
        // Repeated calls with the same value do nothing.
        if (r == refreshing) return
        refreshing = r
        if (r) {
            setContentRefreshInset(true)
            spinner.alpha = 255; spinner.start(); animateTo(refreshHeight)
        } else {
            setContentRefreshInset(false)
            // Setting hapticFired to true means that, if setDragOffset runs while the offset is
            // still at refreshHeight (equal to the threshold), the threshold branch finds it
            // already set and fires no haptic.
            spinner.stop(); hapticFired = true; animateTo(0)
        }
    }

    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean {
        if (!isEnabled) return false
        val accept = type == TOUCH && (axes and View.SCROLL_AXIS_VERTICAL) != 0
        // A new touch drag stops a running snap-back so the user's scroll takes over; while
        // refreshing, the move to refreshHeight keeps running.
        if (accept && !refreshing) offsetAnimator?.cancel()
        return accept
    }

    override fun onNestedScrollAccepted(child: View, target: View, axes: Int, type: Int) {
        // Stored per scroll type so getNestedScrollAxes can report the union.
        if (type == NESTED_SCROLL_TYPE_NON_TOUCH) nestedScrollHelper.nonTouchAxes = axes else nestedScrollHelper.touchAxes =
            axes
    }

    override fun onNestedScroll(
        target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int
    ) {
        if (refreshing) return
        if (type == TOUCH && dyUnconsumed < 0) {
            // Each unconsumed pixel adds 0.7: dyUnconsumed -3 adds 2.1, moving the offset 2 and
            // keeping 0.1, so the next -3 gives 2.2, moves 2 and keeps 0.2.
            scrollRemainder += -dyUnconsumed * DRAG_RESISTANCE
            val delta = scrollRemainder.toInt()
            scrollRemainder -= delta
            if (delta > 0) setDragOffset(dragOffset + delta)
        }
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        if (refreshing) return
        // Upward scroll takes back the drag first: offset 30 with dy 10 leaves 20 and consumes 10;
        // with dy 50 it leaves 0 and consumes 30, passing 20 to the child.
        if (dy > 0 && dragOffset > 0) {
            val past = (dragOffset - dy).coerceAtLeast(0)
            consumed[1] = dragOffset - past; setDragOffset(past)
        }
    }

    override fun onStopNestedScroll(type: Int, target: View) {
        if (type == NESTED_SCROLL_TYPE_NON_TOUCH) nestedScrollHelper.nonTouchAxes = View.SCROLL_AXIS_NONE else nestedScrollHelper.touchAxes =
            View.SCROLL_AXIS_NONE
        // Only the end of a touch drag counts as a release; the end of a fling is ignored.
        if (type != TOUCH) return
        scrollRemainder = 0f
        if (refreshing) return
        if (dragOffset >= refreshThreshold) {
            refreshing = true
            setContentRefreshInset(true)
            // hapticFired is cleared here because setDragOffset returns early while refreshing and
            // would not clear it.
            spinner.alpha = 255; if (!spinner.isRunning) spinner.start(); hapticFired = false; animateTo(
            refreshHeight
        )
            // Called after refreshing is set, so the listener may call setRefreshing(false) at
            // once and that call takes effect.
            onRefreshListener?.invoke()
        } else {
            if (spinner.isRunning) spinner.stop(); hapticFired = false; animateTo(0)
        }
    }

    override fun getNestedScrollAxes(): Int = nestedScrollHelper.nonTouchAxes or nestedScrollHelper.touchAxes
    override fun onDetachedFromWindow() {
        // Cancelling the animator also runs its end listener, and the inset is removed here in any
        // case; the refreshing flag is left unchanged.
        super.onDetachedFromWindow(); offsetAnimator?.cancel()
        spinner.stop(); setContentRefreshInset(false)
    }

    private companion object {
        /**
         * TOUCH and NESTED_SCROLL_TYPE_NON_TOUCH match the androidx nested-scroll type values 0
         * and 1.
         */
        const val DRAG_RESISTANCE = 0.7f
        const val TOUCH = 0
        const val NESTED_SCROLL_TYPE_NON_TOUCH = 1
    }
}
