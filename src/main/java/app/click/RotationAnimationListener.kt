/*
 * Keeps every view in the list rotated to the animator's current value, which must be a Float or
 * the cast throws.
 */
package app.click

import android.animation.ValueAnimator
import android.view.View

/**
 * 动画更新时把所有 View 同步旋转到动画当前角度。
 */
class RotationAnimationListener(
    val act: ArrayList<View>,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        act.forEach {
            it.rotation = (animation.animatedValue as Float)
        }
    }
}
