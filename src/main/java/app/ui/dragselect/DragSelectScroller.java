/*
 * Lets the user select a run of list items by dragging over a RecyclerView, and scrolls the list
 * automatically while the finger is in an edge zone. onInterceptTouchEvent claims touches only
 * while a drag is active, and it computes the zones from the view height. onTouchEvent then
 * updates the selection from the finger position and sets scrollSpeed, starting the auto-scroll
 * task on entering a zone. The listener receives ranges to select or deselect around the anchor
 * rangeStart. Up, cancel or pointer-up resets everything.
 */
package app.ui.dragselect;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.OverScroller;

import androidx.recyclerview.widget.RecyclerView;

import scroll.ScrollerHolder;
import viewcompat.PropertyAnimatorWrapper;
import viewcompat.ViewHelper;

import java.util.WeakHashMap;

public final class DragSelectScroller implements RecyclerView.OnItemTouchListener {
    /**
     * Lowest and highest positions last reported as selected, or -1 before the first report after
     * a reset.
     */
    public int lowestSelected;
    /**
     * Pixels per frame for auto-scroll, negative for upward. AutoScrollRunnable caps its size at
     * 16.
     */
    public int scrollSpeed;
    /**
     * Anchor position of the drag. updateSelection reports nothing while it is -1, and reset sets
     * it to -1, so it must be set again before each drag.
     */
    public int rangeStart;
    public boolean active;
    /**
     * Set once auto-scroll has started for a zone, so later moves in that zone only change the
     * speed. While either flag is set, moves do not update the selection directly;
     * AutoScrollRunnable does it from lastX and lastY instead.
     */
    public boolean bottomZoneActive;
    public boolean topZoneActive;
    /**
     * Last point seen in an edge zone, or Float.MIN_VALUE when there is none.
     */
    public float lastX;
    public float lastY;
    public SelectionListener selectionListener;
    public RecyclerView recyclerView;
    public ScrollerHolder scroller;
    public AutoScrollRunnable scrollTask;
    /**
     * Height in pixels of each edge zone. onInterceptTouchEvent derives the zone bounds from it.
     */
    public int edgeSize;
    public int topZoneHeight;
    public int bottomZoneTop;
    public int bottomZoneBottom;
    /**
     * Last adapter position seen under the finger, used to skip repeated updates for the same
     * item.
     */
    public int lastIndex;
    public int highestSelected;
    /**
     * When set, a finger above or below the view keeps scrolling at full speed.
     */
    public boolean allowAboveTop;
    public boolean allowBelowBottom;

    @Override
    public final void onTouchEvent(RecyclerView view, MotionEvent event) {
        if (this.active) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_UP:
                    reset();
                    return;
                case MotionEvent.ACTION_MOVE:
                    if (!this.topZoneActive && !this.bottomZoneActive) {
                        updateSelection(view, event.getX(), event.getY());
                    }
                    int y = (int) event.getY();
                    // The top zone is checked first, so it wins where the zones overlap on a short
                    // view. Speed reaches -16 at the top edge: with a 100 px zone, y 25 gives
                    // (75/100)*16*-1 = -12.
                    if (y >= 0 && y <= topZoneHeight) {
                        this.lastX = event.getX();
                        this.lastY = event.getY();
                        float zoneHeight = topZoneHeight - 0;
                        float distanceFromEdge = zoneHeight - (y - 0);
                        this.scrollSpeed = (int) (((distanceFromEdge / zoneHeight) * 16 * (-1)));
                        if (!this.topZoneActive) {
                            this.topZoneActive = true;
                            startAutoScroll();
                            return;
                        }
                        return;
                    }
                    if (this.allowAboveTop && y < 0) {
                        this.lastX = event.getX();
                        this.lastY = event.getY();
                        this.scrollSpeed = (-1) * 16;
                        if (!this.topZoneActive) {
                            this.topZoneActive = true;
                            startAutoScroll();
                            return;
                        }
                        return;
                    }
                    // Speed grows toward the bottom edge: for a zone from 900 to 1000, y 950 gives
                    // 0.5*16 = 8.
                    if (y >= this.bottomZoneTop && y <= this.bottomZoneBottom) {
                        this.lastX = event.getX();
                        this.lastY = event.getY();
                        float zoneTop = this.bottomZoneTop;
                        float zoneHeight = this.bottomZoneBottom - zoneTop;
                        this.scrollSpeed = (int) (((((y - zoneTop) / zoneHeight) * 16) * 1.0f));
                        if (!this.bottomZoneActive) {
                            this.bottomZoneActive = true;
                            startAutoScroll();
                            return;
                        }
                        return;
                    }
                    if (this.allowBelowBottom && y > this.bottomZoneBottom) {
                        this.lastX = event.getX();
                        this.lastY = event.getY();
                        this.scrollSpeed = 16;
                        if (!this.bottomZoneActive) {
                            this.bottomZoneActive = true;
                            startAutoScroll();
                            return;
                        }
                        return;
                    }
                    // Outside every zone, both flags clear and any running auto-scroll stops.
                    this.bottomZoneActive = false;
                    this.topZoneActive = false;
                    this.lastX = Float.MIN_VALUE;
                    this.lastY = Float.MIN_VALUE;
                    ScrollerHolder holder = this.scroller;
                    if (holder == null || holder.overScroller.isFinished()) {
                        return;
                    }
                    RecyclerView recyclerView = this.recyclerView;
                    AutoScrollRunnable runnable = this.scrollTask;
                    recyclerView.removeCallbacks(runnable);
                    this.scroller.overScroller.abortAnimation();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Notifies the listener before clearing the drag state. It cancels the pending scroll frame
     * and the scroller only while the scroller is still running.
     */
    public final void reset() {
        this.active = false;
        SelectionListener selectionListener = this.selectionListener;
        if (selectionListener != null) {
            selectionListener.onDragReset();
        }
        this.rangeStart = -1;
        this.lastIndex = -1;
        this.lowestSelected = -1;
        this.highestSelected = -1;
        this.topZoneActive = false;
        this.bottomZoneActive = false;
        this.lastX = Float.MIN_VALUE;
        this.lastY = Float.MIN_VALUE;
        ScrollerHolder holder = this.scroller;
        if (holder == null || holder.overScroller.isFinished()) {
            return;
        }
        RecyclerView recyclerView = this.recyclerView;
        AutoScrollRunnable runnable = this.scrollTask;
        recyclerView.removeCallbacks(runnable);
        this.scroller.overScroller.abortAnimation();
    }

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        // Claims every touch while a drag is active and the list has items, which routes the rest
        // of the gesture to onTouchEvent.
        if (!this.active || recyclerView.getAdapter().getItemCount() == 0) {
            return false;
        }
        int actionMasked = event.getActionMasked();
        // A new down clears any earlier drag.
        if (actionMasked == MotionEvent.ACTION_DOWN || actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
            reset();
        }
        this.recyclerView = recyclerView;
        // Zone bounds are recomputed on each event from the current height: a height of 1000 with
        // edgeSize 100 gives a top zone of 0 to 100 and a bottom zone of 900 to 1000.
        int height = recyclerView.getHeight();
        this.topZoneHeight = this.edgeSize;
        this.bottomZoneTop = height - this.edgeSize;
        this.bottomZoneBottom = height;
        return true;
    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * Does nothing until onInterceptTouchEvent has stored the view.
     */
    public final void startAutoScroll() {
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView == null) {
            return;
        }
        Context context = recyclerView.getContext();
        // The scroller is created once, with a linear interpolator.
        if (this.scroller == null) {
            final LinearInterpolator linearInterpolator = new LinearInterpolator();
            ScrollerHolder newInstance = new ScrollerHolder();
            newInstance.overScroller = new OverScroller(context, linearInterpolator);
            this.scroller = newInstance;
        }
        // Starts only when no animation is running, so repeated calls within a zone do not restart
        // it. The 5000 px scroll over 100000 ms only keeps computeScrollOffset true; the distance
        // moved each frame comes from scrollSpeed. Removing callbacks first avoids two frame
        // loops.
        if (this.scroller.overScroller.isFinished()) {
            AutoScrollRunnable runnable = this.scrollTask;
            recyclerView.removeCallbacks(runnable);
            ScrollerHolder holder = this.scroller;
            int y = holder.overScroller.getCurrY();
            holder.overScroller.startScroll(0, y, 0, 5000, 100000);
            WeakHashMap<View, PropertyAnimatorWrapper> animators = ViewHelper.animatorMap;
            recyclerView.postOnAnimation(runnable);
        }
    }

    /**
     * Reports range changes between the anchor and the item under the point, as differences from
     * the last reported range.
     */
    public final void updateSelection(RecyclerView recyclerView, float x, float y) {
        View child = recyclerView.findChildViewUnder(x, y);
        if (child != null) {
            int position = recyclerView.getChildAdapterPosition(child);
            // With no item, no position, or the same item as last time, there is nothing to
            // report.
            if (position == -1 || this.lastIndex == position) {
                return;
            }
            this.lastIndex = position;
            if (this.selectionListener == null || this.rangeStart == -1 || position == -1) {
                return;
            }
            int min = Math.min(this.rangeStart, position);
            int max = Math.max(this.rangeStart, this.lastIndex);
            // The first report after a reset selects the whole span.
            if (this.lowestSelected == -1 || this.highestSelected == -1) {
                if (max - min == 1) {
                    this.selectionListener.onRangeChanged(min, max, true);
                } else {
                    this.selectionListener.onRangeChanged(min, max, true);
                }
                this.lowestSelected = min;
                this.highestSelected = max;
                return;
            }
            // Later reports trim or extend each end. With anchor 5, moving to 8 selects 5 to 8;
            // moving back to 6 deselects 7 to 8; moving to 3 then selects 3 to 4 and deselects 6.
            if (min > this.lowestSelected) {
                this.selectionListener.onRangeChanged(this.lowestSelected, min - 1, false);
            } else if (min < this.lowestSelected) {
                this.selectionListener.onRangeChanged(min, this.lowestSelected - 1, true);
            }
            int previousHighest = this.highestSelected;
            if (max > previousHighest) {
                this.selectionListener.onRangeChanged(previousHighest + 1, max, true);
            } else if (max < previousHighest) {
                this.selectionListener.onRangeChanged(max + 1, previousHighest, false);
            }
            this.lowestSelected = min;
            this.highestSelected = max;
        }
    }

    /**
     * start and end are inclusive, and selected tells whether that range is being added or
     * removed.
     */
    public interface SelectionListener {
        void onDragReset();

        void onSelectionChanged(int position);

        void onRangeChanged(int start, int end, boolean selected);
    }
}
