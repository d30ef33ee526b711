/*
 * Passes one stored float to each Player.Listener through onVolumeChanged when dispatched.
 */
package app.format;

import app.util.ListenerSet;

public final class VolumeEvent implements ListenerSet.Event {

  public final float volume;

  public VolumeEvent(float volume) {
    this.volume = volume;
  }

  @Override
  public void invoke(Object listener) {
    ((Player.Listener) listener).onVolumeChanged(volume);
  }
}
