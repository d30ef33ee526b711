package app.ads3;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

// Hierarchy-change listener: whenever a child is added to the ViewGroup,
// enable adjustViewBounds on it if it is an ImageView.
public final class AdjustBoundsListener implements ViewGroup.OnHierarchyChangeListener {
    @Override public final void onChildViewAdded(View parent, View child) {
        // Only ImageViews have adjustViewBounds; other child types are left untouched.
        if (child instanceof ImageView) {
            ((ImageView) child).setAdjustViewBounds(true);
        }
    }
    /**
     * Nothing is undone on removal; a detached ImageView keeps adjustViewBounds enabled.
     */
    @Override public final void onChildViewRemoved(View parent, View child) {}
}
