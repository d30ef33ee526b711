/*
 * Passes one stored int to each Player.Listener through onValueChanged when dispatched.
 */
package app.format;

import app.util.ListenerSet;

public final class IntEvent implements ListenerSet.Event {
    
    public final int value;

    public IntEvent(int value) {
        this.value = value;
    }

    @Override
    public void invoke(Object listener) {
        ((Player.Listener) listener).onValueChanged(value);
    }
}
