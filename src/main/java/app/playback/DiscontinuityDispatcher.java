/*
 * Forwards a position discontinuity to a PlayerEventListener. Only the reason is kept from the
 * constructor arguments, and invoke passes it to onPositionDiscontinuity.
 */
package app.playback;

import app.events.Dispatcher;
import app.format.TrackSelector;
import app.playback.PlayerEventListener.PositionInfo;

public final class DiscontinuityDispatcher implements Dispatcher.Invoker {
    /**
     * Reason value passed unchanged to each listener.
     */
    public final int reason;

    public DiscontinuityDispatcher(PositionInfo positionInfo, int reason, TrackSelector.PositionSnapshot oldPosition,
            TrackSelector.PositionSnapshot newPosition) {
        this.reason = reason;
    }

    @Override // app.events.Dispatcher.Invoker
    public final void invoke(Object obj) {
        PlayerEventListener playerEventListener = (PlayerEventListener) obj;
        playerEventListener.getClass();
        // The getClass call above makes a null listener throw before this call is reached.
        playerEventListener.onPositionDiscontinuity(this.reason);
    }
}
