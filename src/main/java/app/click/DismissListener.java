/*
 * When a popup window closes, disables the given orientation listener, but skips it when the
 * listener reports that it cannot detect orientation.
 */
package app.click;

import android.view.OrientationEventListener;
import android.widget.PopupWindow;

public final class DismissListener implements PopupWindow.OnDismissListener {
    public final OrientationWatcher orientationListener;

    public DismissListener(OrientationWatcher orientationListener) {
        this.orientationListener = orientationListener;
    }

    public final void onDismiss() {
        OrientationEventListener listener = this.orientationListener;
        if (listener.canDetectOrientation()) {
            listener.disable();
        }
    }
}
