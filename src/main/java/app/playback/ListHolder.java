/*
 * Holds one argument object whose meaning depends on which constructor built the instance.
 * runOnResume treats it as an AdTracker and runs its tracker. invoke only checks that the event
 * target is a PlayerEventListener.
 */
package app.playback;

import java.util.List;

import ads.ui.AdCallbacks;
import ads.ui.AdHolder;
import ads.ui.AdSlot;
import ads.ui.AdTracker;
import app.events.Dispatcher;
import app.playback.PlayerEventListener.PositionInfo;

public final class ListHolder implements Dispatcher.Invoker, AdCallbacks.DismissListener {
    /**
     * Holds either an AdTracker or a List, depending on the constructor used.
     */
    public final Object args;

    @Override // app.events.Dispatcher.Invoker
    public final void invoke(Object obj) {
        ((PlayerEventListener) obj).getClass();
    }

    @Override // ads.ui.AdCallbacks.DismissListener
    public final void runOnResume() {
        // Works only for instances built with the AdTracker constructor; one built from a list
        // makes this cast throw ClassCastException.
        AdHolder adHolder = (AdTracker) this.args;
        adHolder.getClass();
        adHolder.tracker.run();
    }

    public ListHolder(AdTracker adTracker, AdSlot adSlot) {
        this.args = adTracker;
    }

    public ListHolder(PositionInfo positionInfo, List list) {
        this.args = list;
    }
}
