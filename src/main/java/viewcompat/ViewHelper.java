package viewcompat;

import android.view.View;

import java.util.WeakHashMap;

/** androidx.core ViewCompat's per-view animator table, which the drag-select code reads when it posts frames. */
public final class ViewHelper {
    public static final WeakHashMap<View, PropertyAnimatorWrapper> animatorMap = new WeakHashMap<>();

    private ViewHelper() {
    }
}
