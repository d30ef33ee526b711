/*
 * Passes a stored width and height to each Player.Listener through onSurfaceSizeChanged when
 * dispatched.
 */
package app.format;

import app.util.ListenerSet;

public final class SurfaceSizeEvent implements ListenerSet.Event {

  public final int width;
  public final int height;

  public SurfaceSizeEvent(int width, int height) {
    this.width = width;
    this.height = height;
  }

  @Override
  public void invoke(Object listener) {
    ((Player.Listener) listener).onSurfaceSizeChanged(width, height);
  }
}
