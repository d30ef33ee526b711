/*
 * Passes one stored boolean to each Player.Listener through onLoadingChanged when dispatched.
 */
package app.format;

import app.util.ListenerSet;

public final class LoadingEvent implements ListenerSet.Event {

  public final boolean value;

  public LoadingEvent(boolean value) {
    this.value = value;
  }

  @Override
  public void invoke(Object listener) {
    ((Player.Listener) listener).onLoadingChanged(value);
  }
}
