/*
 * Copies each animated Float frame to the alpha of a MediaPlayerHolder's topView, middleView and
 * footerView so they fade in step.
 */
package app.ui.callbacks;

import android.animation.ValueAnimator;
import android.view.View;

public final class ViewAlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final MediaPlayerHolder owner;

    public ViewAlphaUpdateListener(MediaPlayerHolder holder) {
        this.owner = holder;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        MediaPlayerHolder holder = owner;
        holder.getClass();
        // A non-Float animated value makes this cast throw ClassCastException.
        float alpha = (float) animation.getAnimatedValue();
        View view = holder.topView;
        // Each view is checked on its own, so one null view does not stop the others from fading.
        if (view != null) {
            view.setAlpha(alpha);
        }
        View view2 = holder.middleView;
        if (view2 != null) {
            view2.setAlpha(alpha);
        }
        View view3 = holder.footerView;
        if (view3 != null) {
            view3.setAlpha(alpha);
        }
    }
}
