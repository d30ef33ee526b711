/*
 * Forwards each animated value to MediaPlayerHolder.setProgress; the animator must emit Float
 * values, or the cast throws ClassCastException.
 */
package app.ui.callbacks;

import android.animation.ValueAnimator;

public final class OffsetUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final MediaPlayerHolder owner;

    public OffsetUpdateListener(MediaPlayerHolder holder) {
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
