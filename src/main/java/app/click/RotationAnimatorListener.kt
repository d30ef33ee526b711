/*
 * Applies each animated float value directly as the view's rotation in degrees, one frame at a
 * time.
 */
package app.click

import android.animation.ValueAnimator
import android.view.View

class RotationAnimatorListener(
    val targetView: View
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val fraction = animation.animatedValue as Float
        targetView.rotation = fraction
    }
}
