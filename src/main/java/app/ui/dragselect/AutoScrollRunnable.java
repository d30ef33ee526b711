/*
 * Runs one frame of drag-select auto-scroll. While the scroller animation is still running, it
 * scrolls the list by the current speed, extends the selection at the last stored point and posts
 * the scroller's scroll task for the next animation frame.
 */
package app.ui.dragselect;

import android.view.View;

import scroll.ScrollerHolder;
import viewcompat.PropertyAnimatorWrapper;
import viewcompat.ViewHelper;

import java.util.WeakHashMap;

public final class AutoScrollRunnable implements Runnable {
    public final DragSelectScroller scroller;

    public AutoScrollRunnable(DragSelectScroller dragSelectScroller) {
        this.scroller = dragSelectScroller;
    }

    @Override
    public final void run() {
        final DragSelectScroller dragSelectScroller = this.scroller;
        ScrollerHolder holder = dragSelectScroller.scroller;
        if (holder == null) {
            return;
        }
        // The OverScroller serves only as a timer. Once it finishes or is aborted, this returns
        // without reposting, which ends the loop.
        if (holder.overScroller.computeScrollOffset()) {
            // Scrolling is capped at 16 pixels per frame in either direction: a speed of -20
            // scrolls by -16, and 9 scrolls by 9.
            dragSelectScroller.recyclerView.scrollBy(0, dragSelectScroller.scrollSpeed > 0 ? Math.min(dragSelectScroller.scrollSpeed, 16) : Math.max(dragSelectScroller.scrollSpeed, -16));
            float f = dragSelectScroller.lastX;
            if (f != Float.MIN_VALUE) {
                float f2 = dragSelectScroller.lastY;
                if (f2 != Float.MIN_VALUE) {
                    dragSelectScroller.updateSelection(dragSelectScroller.recyclerView, f, f2);
                }
            }
            View view = dragSelectScroller.recyclerView;
            AutoScrollRunnable runnable = dragSelectScroller.scrollTask;
            WeakHashMap<View, PropertyAnimatorWrapper> animators = ViewHelper.animatorMap;
            view.postOnAnimation(runnable);
        }
    }
}
