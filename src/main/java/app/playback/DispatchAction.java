/*
 * Carries an event time, an int value and a time in milliseconds, and invoke delivers all three to
 * a PlayerEventListener through onPositionDiscontinuityAt.
 */
package app.playback;

import app.events.Dispatcher;
import app.playback.PlayerEventListener.PositionInfo;

public final class DispatchAction implements Dispatcher.Invoker {
    /**
     * Position info forwarded as the first argument of the callback.
     */
    public final PositionInfo eventTime;
    public final int value;
    /**
     * Milliseconds forwarded as the third argument of the callback.
     */
    public final long timeMs;

    public DispatchAction(PositionInfo eventTime, int value, long timeMs, long extraMs) {
        this.eventTime = eventTime;
        this.value = value;
        this.timeMs = timeMs;
    }

    @Override // app.events.Dispatcher.Invoker
    public final void invoke(Object obj) {
        ((PlayerEventListener) obj).onPositionDiscontinuityAt(this.eventTime, this.value, this.timeMs);
    }
}
