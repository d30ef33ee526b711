package viewcompat;

import android.view.View;
import android.view.ViewPropertyAnimator;

/** A view's property animator, as androidx.core's ViewCompat keeps it per view. */
public final class PropertyAnimatorWrapper {
    public final View view;

    public PropertyAnimatorWrapper(View view) {
        this.view = view;
    }

    public ViewPropertyAnimator animator() {
        return view.animate();
    }
}
