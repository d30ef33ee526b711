/*
 * Fills a row of star views one at a time. scheduleStep checks one star, then posts a what=1
 * message that the nested AnimationHandler turns back into scheduleStep for the next index 160 ms
 * later. The chain ends in finishFill once the index passes total or leaves the list. setRating
 * jumps straight to a rating: it drops pending step messages, ends any current animator, then sets
 * the checked state of every star.
 */
package app.animation;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.widget.StarCheckView;

import java.util.ArrayList;

public final class StarRatingAnimator {
    public ArrayList views;
    public int position;
    public boolean running;
    public AnimationHandler handler;
    public ObjectAnimator animator;

    public final void scheduleStep(int index, int total, boolean fill) {
        // Any of these ends the chain. For example, with 6 views and total 4, index 5 stops here
        // because 4 < 5.
        if (total < index || this.views == null || this.views.size() <= index || index < 0) {
            finishFill(fill);
            return;
        }

        StarCheckView view = (StarCheckView) this.views.get(index);
        if (view == null) {
            finishFill(fill);
            return;
        }

        view.setPosition(index);
        view.b(true, true);

        Message message = new Message();
        message.what = 1;
        message.arg1 = index + 1;
        message.arg2 = total;
        message.obj = fill;
        // Each message moves the index up by one. Starting at 0 with total 4, steps run for
        // indexes 0 to 4, and index 5 ends the chain.
        this.handler.sendMessageDelayed(message, 160L);
    }

    public final void setRating(int rating) {
        if (this.position == rating) {
            return;
        }

        this.position = rating;
        this.handler.removeMessages(1);
        this.running = true;

        ObjectAnimator animator = this.animator;
        if (animator != null) {
            animator.end();
        }

        for (int i = 0; i < this.views.size(); i++) {
            StarCheckView view = (StarCheckView) this.views.get(i);
            // Stars at or below the rating are checked, so rating 2 checks indexes 0, 1 and 2 and
            // clears the rest.
            boolean checked = i <= rating;
            view.b(checked, false);
        }
    }

    public final void finishFill(boolean fill) {
        if (this.views != null && this.views.size() > 0) {
            StarCheckView leaf = (StarCheckView) this.views.get(this.views.size() - 1);
            if (leaf != null) {
                leaf.setOnAnimationEnd(new StarCheckView.a_2() {
                });
            }
        }
    }

    public static final class AnimationHandler extends Handler {
        public final StarRatingAnimator owner;

        public AnimationHandler(StarRatingAnimator owner) {
            this.owner = owner;
        }

        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what != 1) {
                return;
            }
            owner.scheduleStep(message.arg1, message.arg2, (boolean) message.obj);
        }
    }
}
