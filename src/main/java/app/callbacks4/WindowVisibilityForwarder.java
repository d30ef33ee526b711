/*
 * Forwards each window visibility change, with its platform visibility value, to Sq.a along with
 * the u_2 target given at construction.
 */
package app.callbacks4;

import Sd.u_2;

import android.view.ViewTreeObserver;

import com.inmobi.media.Sq;

public final class WindowVisibilityForwarder implements ViewTreeObserver.OnWindowVisibilityChangeListener {
    public final u_2 target;

    public WindowVisibilityForwarder(u_2 target) {
        this.target = target;
    }

    @Override // android.view.ViewTreeObserver.OnWindowVisibilityChangeListener
    public final void onWindowVisibilityChanged(int visibility) {
        Sq.a(this.target, visibility);
    }
}
