/*
 * Feeds every Float frame of the animator into the holder's setProgress; a non-Float value makes
 * the cast throw ClassCastException.
 */
package app.ui.callbacks;

import android.animation.ValueAnimator;

public final class SlideUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final MediaPlayerHolder owner;

    public SlideUpdateListener(MediaPlayerHolder holder) {
        this.owner = holder;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        MediaPlayerHolder holder = owner;
        holder.getClass();
        float value = (float) animator.getAnimatedValue();
        holder.setProgress(value);
    }
}
