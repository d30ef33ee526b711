package scroll;

import android.widget.OverScroller;

/** Holds the OverScroller that times the drag-select auto-scroll (androidx ScrollerCompat's shape). */
public final class ScrollerHolder {
    public OverScroller overScroller;
}
