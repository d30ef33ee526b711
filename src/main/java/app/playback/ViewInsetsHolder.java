/*
 * Wraps one object whose role depends on the caller: a PlaybackError, an AdLoader, an AdController
 * or a PolicyActivity. Each interface method casts that object to the type it needs, so an
 * instance serves only the role it was built for. invoke delivers the stored error to a
 * PlayerEventListener's onPlayerError.
 */
package app.playback;

import app.events.Dispatcher;
import app.format.PlaybackError;
import app.playback.PlayerEventListener.PositionInfo;
import app.view.InsetsCompat;
import app.view.InsetsListener;

import ads.ui.AdController;
import ads.ui.AdCallbacks;
import ads.ui.AdLoader;
import ads.ui.ResultHandler;
import ads.ui.ResultListenerHolder;

import android.view.View;

import ltd.sd.common.core.activity.PolicyActivity;

public final class ViewInsetsHolder implements Dispatcher.Invoker, ResultListenerHolder.Listener, AdCallbacks.DismissListener, InsetsListener {
    /**
     * Its type is decided by the constructor caller; a method called on an instance built for
     * another role throws ClassCastException.
     */
    public final Object args;

    /**
     * The position info is not kept; only the error is stored for invoke.
     */
    public ViewInsetsHolder(PositionInfo positionInfo, PlaybackError error) {
        this.args = error;
    }

    public ViewInsetsHolder(Object args) {
        this.args = args;
    }

    @Override // ads.ui.ResultListenerHolder.Listener
    public final void setPendingListener(ResultHandler resultHandler) {
        ((AdLoader) this.args).resultHandler = resultHandler;
    }

    @Override // ads.ui.AdCallbacks.DismissListener
    public final void runOnResume() {
        AdController adController = (AdController) this.args;
        String adUnitId = adController.config.unitId;
        // Runs the controller's tracker on resume.
        adController.tracker.run();
    }

    @Override // app.view.InsetsListener
    public final InsetsCompat onApplyWindowInsets(View view, InsetsCompat insets) {
        // Delegates inset handling to the held PolicyActivity and returns its result.
        return PolicyActivity.applyInsets((PolicyActivity) this.args, view, insets);
    }

    @Override // app.events.Dispatcher.Invoker
    public final void invoke(Object obj) {
        ((PlayerEventListener) obj).onPlayerError((PlaybackError) this.args);
    }
}
