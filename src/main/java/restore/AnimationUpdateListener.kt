/*
 * Passes each frame's animated Float from a ValueAnimator to a target picked by kind;
 * SpinnerDrawable.start registers kind 0 so the value becomes the arc's start angle.
 */
package restore

import android.animation.ValueAnimator
import g9.e_2

class AnimationUpdateListener(
	private val target: Any,
	private val kind: Int
) : ValueAnimator.AnimatorUpdateListener {
	override fun onAnimationUpdate(animation: ValueAnimator) {
		// Kind 0 rotates a SpinnerDrawable, any other kind scales the target's view
		when (kind) {
			0 -> {
				val spinner = target as SpinnerDrawable
				spinner.startAngle = animation.animatedValue as Float
				spinner.invalidateSelf()
			}
			else -> {
				val holder = target as e_2
				val scale = animation.animatedValue as Float
				// The same value goes to both axes, so the view scales evenly.
				holder.d.scaleX = scale
				holder.d.scaleY = scale
			}
		}
	}
}
