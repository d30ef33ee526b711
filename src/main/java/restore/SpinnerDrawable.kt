/*
 * Draws a stroked arc with round caps, centred in the drawable's bounds. While its animator is
 * started it draws a fixed 270-degree arc turned by startAngle; otherwise the arc's size follows
 * progress. start creates a looping 0 to 360 animation whose AnimationUpdateListener writes
 * startAngle and invalidates. stop cancels the animation and resets the angle.
 */
package restore

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.animation.LinearInterpolator

class SpinnerDrawable(context: Context) : Drawable(), Animatable {

	val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
		style = Paint.Style.STROKE
		strokeCap = Paint.Cap.ROUND
	}
	val arcBounds = RectF()
	var animator: ValueAnimator? = null
	var radius = 0f
	var startAngle = 0f
	var progress: Float = 0f

	override fun draw(canvas: Canvas) {
		val bounds = bounds
		if (bounds.isEmpty) return
		if (paint.getAlpha() == 0) return
		val centerX = bounds.exactCenterX()
		val centerY = bounds.exactCenterY()
		arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius)
		// Example: idle with progress 0.5 sweeps 180 degrees, while progress 0 draws nothing.
		val sweep = if (isRunning()) 270f else 360f * (progress - 0f)
		if (sweep <= 0f) return
		// Subtracting 90 moves the arc's start from the 3 o'clock position of angle 0 to the top.
		canvas.drawArc(arcBounds, 0f + startAngle - 90f, sweep, false, paint)
	}

	fun setColor(color: Int) {
		paint.color = color
	}

	fun setStrokeWidth(width: Float) {
		paint.strokeWidth = width
	}

	override fun getAlpha(): Int {
		return paint.getAlpha()
	}

	override fun getIntrinsicHeight(): Int {
		// Example: radius 10 with stroke width 3 gives 2 * 13 = 26.
		return (2 * (radius + paint.getStrokeWidth())).toInt()
	}

	override fun getIntrinsicWidth(): Int {
		return (2 * (radius + paint.getStrokeWidth())).toInt()
	}

	override fun getOpacity(): Int {
		// -3 is PixelFormat.TRANSLUCENT.
		return -3
	}

	override fun isRunning(): Boolean {
		val animator = animator
		return animator != null && animator.isStarted
	}

	override fun setAlpha(alpha: Int) {
		if (paint.getAlpha() != alpha) {
			paint.setAlpha(alpha)
			invalidateSelf()
		}
	}

	override fun setColorFilter(colorFilter: ColorFilter?) {
		paint.setColorFilter(colorFilter)
		invalidateSelf()
	}

	override fun start() {
		// Stops a second animator from being stacked on one that is already started.
		if (isRunning()) return
		val animator = ValueAnimator.ofFloat(0f, 360f)
		animator.duration = 1000L
		animator.interpolator = LinearInterpolator()
		// -1 is ValueAnimator.INFINITE, so the one-second turn repeats until stop cancels it.
		animator.repeatCount = -1
		animator.addUpdateListener(AnimationUpdateListener(this, 0))
		animator.start()
		this.animator = animator
	}

	override fun stop() {
		animator?.cancel()
		animator = null
		startAngle = 0f
		invalidateSelf()
	}
}
