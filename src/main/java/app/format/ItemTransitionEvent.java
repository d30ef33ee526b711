/*
 * Delivers an item-related notification, chosen by kind, along with the stored index. Kind 0 needs
 * a PlaybackInfo payload and a Player.Listener. Other kinds need a MediaItem payload and a
 * CorePlayer.Listener.
 */
package app.format;

import app.common.CorePlayer;
import app.common.MediaItem;
import app.common.util.ListenerList;
import app.engine.EngineImpl;
import app.util.ListenerSet;

public final class ItemTransitionEvent implements ListenerSet.Event, ListenerList.Event {

  public final int kind;
  public final Object payload;
  public final int index;

  public ItemTransitionEvent(int index, int kind, Object payload) {
    this.kind = kind;
    this.payload = payload;
    this.index = index;
  }

  @Override
  public void invoke(Object listener) {
    int position = index;
    Object data = payload;
    switch (kind) {
      case 0: {
        Player.Listener l = (Player.Listener)listener;
        Timeline u = ((PlaybackInfo)data).timeline;
        // Only the index is passed to the timeline callback.
        l.onTimelineChanged(position);
        return;
      }
      default: {
        CorePlayer.Listener l = (CorePlayer.Listener)listener;
        MediaItem item = (MediaItem)data;
        int count = EngineImpl.instanceCount;
        // The index is passed as the second argument after the item.
        l.onMediaItemTransition(item, position);
      }
    }
  }
}
