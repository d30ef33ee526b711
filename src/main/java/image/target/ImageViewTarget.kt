/*
 * Shows load results in an ImageView and keeps any animated drawable running only while the
 * observed lifecycle is started. The start, error and success callbacks all route to setDrawable,
 * which stops the old animation, swaps in the new drawable and calls updateAnimation. The
 * lifecycle receivers p and r set isStarted to false and true respectively and re-run
 * updateAnimation, so the shared flag decides whether the current animation plays. Equality and
 * hashing follow the wrapped ImageView.
 */
package image.target

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import transition.TransitionTarget

internal class ImageViewTarget(val imageView: ImageView) : ViewTarget<View>, TransitionTarget,
    DefaultLifecycleObserver {
    /**
     * Starts false, so a drawable set before r runs stays stopped until then.
     */
    var isStarted: Boolean = false

    override fun onSuccess(drawable: Drawable) {
        setDrawable(drawable)
    }

    override fun onError(drawable: Drawable?) {
        setDrawable(drawable)
    }

    override fun onStart(drawable: Drawable?) {
        setDrawable(drawable)
    }

    fun updateAnimation() {
        val drawable = imageView.drawable
        // Null or non-animatable drawables leave nothing to start or stop.
        val animatable = drawable as? Animatable ?: return

        if (this.isStarted) {
            animatable.start()
        } else {
            animatable.stop()
        }
    }

    override fun equals(other: Any?): Boolean {
        return (this === other) ||
                (other is ImageViewTarget && this.imageView == other.imageView)
    }

    fun setDrawable(drawable: Drawable?) {
        val imageView = this.imageView
        val previous = imageView.drawable
        val previousAnimatable = previous as? Animatable
        // Stopping the outgoing animation first keeps it from running on after it leaves the view.
        previousAnimatable?.stop()

        imageView.setImageDrawable(drawable)
        this.updateAnimation()
    }

    override fun getView(): View {
        return this.imageView
    }

    override fun hashCode(): Int {
        return this.imageView.hashCode()
    }

    // Lifecycle event receivers.
    override fun p(owner: LifecycleOwner) {
        this.isStarted = false
        this.updateAnimation()
    }

    override fun r(owner: LifecycleOwner) {
        this.isStarted = true
        this.updateAnimation()
    }
}
