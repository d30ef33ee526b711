/*
 * Calls setEnabled(false) on the given StateCallback for every lifecycle event it receives,
 * whatever the event type or owner.
 */
package app.ui3;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class StateObserver implements LifecycleEventObserver {
    public final StateHolder.StateCallback callback;

    public StateObserver(StateHolder.StateCallback cb) {
        this.callback = cb;
    }

    @Override
    public final void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        this.callback.setEnabled(false);
    }
}
