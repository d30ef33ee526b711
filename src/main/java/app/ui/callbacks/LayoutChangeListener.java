/*
 * Recomputes on every layout change whether a MediaPlayerHolder's controls fit inside its root
 * view, and posts work when that result changes. The available space is the root's size minus its
 * padding. The width needed is the larger of two values: the middle view's width less its
 * horizontal padding, or the header plus toolbar widths. The height needed is the middle view's
 * height with margins, less its vertical padding, plus twice the bottom view's height with
 * margins. A flip in visible posts MultiActionRunnable code 0, and a width change while visible is
 * false posts DeferredTaskRunnable code 0.
 */
package app.ui.callbacks;

import android.view.View;
import android.view.ViewGroup;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final MediaPlayerHolder owner;

    public LayoutChangeListener(MediaPlayerHolder holder) {
        this.owner = holder;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        MediaPlayerHolder holder = owner;
        View root = holder.root;
        // Example: a root 1080 wide with 24 px of padding on each side leaves 1032 px.
        int availableWidth = root.getWidth() - root.getPaddingLeft() - root.getPaddingRight();
        int availableHeight = root.getHeight() - root.getPaddingBottom() - root.getPaddingTop();
        int minimumHeight;
        int minimumWidth;
        
        View middleView = holder.middleView;
        int middleWidth = MediaPlayerHolder.widthOf(middleView);
        int horizontalPadding = middleView == null
                ? 0
                : middleView.getPaddingLeft() + middleView.getPaddingRight();
        int frontWidth = middleWidth - horizontalPadding;
        int middleHeight;
        if (middleView == null) {
            middleHeight = 0;
        } else {
            middleHeight = middleView.getHeight();
            ViewGroup.LayoutParams middleParams = middleView.getLayoutParams();
            if (middleParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) middleParams;
                middleHeight += margins.topMargin + margins.bottomMargin;
            }
        }
        int verticalPadding = middleView == null
                ? 0
                : middleView.getPaddingTop() + middleView.getPaddingBottom();
        int frontHeight = middleHeight - verticalPadding;
        int topWidth = MediaPlayerHolder.widthOf(holder.headerView);
        int footerWidth = MediaPlayerHolder.widthOf(holder.toolbarView);
        // Example: a frontWidth of 600 with header 300 and toolbar 400 gives a minimumWidth of
        // 700; an available width of 700 or less then counts as not fitting.
        minimumWidth = Math.max(frontWidth, topWidth + footerWidth);
        View bottomView = holder.bottomView;
        if (bottomView == null) {
            minimumHeight = 0;
        } else {
            minimumHeight = bottomView.getHeight();
            ViewGroup.LayoutParams bottomParams = bottomView.getLayoutParams();
            if (bottomParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) bottomParams;
                minimumHeight += margins.topMargin + margins.bottomMargin;
            }
        }
        // True when the controls no longer fit into the available space.
        boolean hidden = availableWidth <= minimumWidth
                || availableHeight <= frontHeight + (minimumHeight * 2);
        if (holder.visible != hidden) {
            holder.visible = hidden;
            // View.post defers the runnable to the message queue instead of running it inside this
            // layout callback.
            view.post(new MultiActionRunnable(holder, 0));
        }
        int widthDelta = right - left;
        // Only a change in width triggers the second post; a change in height alone does not.
        boolean dirty = widthDelta != oldRight - oldLeft;
        if (!holder.visible) {
            if (dirty) {
                view.post(new DeferredTaskRunnable(holder, 0));
            }
        }
    }
}
