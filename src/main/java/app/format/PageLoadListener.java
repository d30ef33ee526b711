/*
 * Serves two roles through one target object. As a status listener, target must be a
 * PageLoadObserver, and integer statuses become page events sent to its owner view. As a
 * ListenerSet event, target must be a PlaybackInfo, and its loading flag goes to a
 * Player.Listener.
 */
package app.format;

import ads.ui.AdCallbacks;
import ads.ui.PageLoadObserver;
import ads.ui.PageTracker;
import ads.ui.StatusListener;
import app.log.Logger;
import app.util.ListenerSet;

public final class PageLoadListener implements ListenerSet.Event, StatusListener {

  public final Object target;

  public PageLoadListener(Object target) {
    this.target = target;
  }

  @Override
  public void onEvent(Object status) {
    // The status must be an Integer. 2 sends pageLoaded, 3 sends pageLoadFailed, and every other
    // value is ignored.
    final int e = (Integer) status;
    PageTracker.State l = ((PageLoadObserver) target).state;

    switch (e) {
      case 2:
        AdCallbacks.sendEvent(l.owner.view, "pageLoaded", 2, null);
        Logger.debug(null, "WebViewReachability: page loaded");
        return;
      case 3:
        AdCallbacks.sendEvent(l.owner.view, "pageLoadFailed", 2, null);
        Logger.debug(null, "WebViewReachability: page load error");
        return;
      default:
        return;
    }
  }

  @Override
  public void invoke(Object listener) {
    Player.Listener l = (Player.Listener) listener;
    PlaybackInfo s = (PlaybackInfo) target;

    boolean loading = s.isLoading;
    // Reports the loading flag read from the PlaybackInfo at dispatch time.
    l.onIsLoadingChanged(s.isLoading);
  }
}
