/*
 * Clears the owning StarRatingAnimator's animator field when an animation ends, so a later
 * setRating finds no animator left to end.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class AnimationEndListener extends AnimatorListenerAdapter {
    private final StarRatingAnimator owner;

    public AnimationEndListener(StarRatingAnimator owner) {
        this.owner = owner;
    }

    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        owner.animator = null;
    }
}
