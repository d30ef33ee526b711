/*
 * Carries one of three player notifications, chosen by kind, to whichever listener invoke
 * receives. Kind 0 passes selection parameters to a Player.Listener. Kind 1 passes a video size to
 * an AnalyticsListener. Any other kind passes a cue group to a CorePlayer.Listener. The listener
 * and payload must match the kind, or the casts fail.
 */
package app.format;

import app.analytics.AnalyticsListener;
import app.common.CorePlayer;
import app.common.util.ListenerList;
import app.selection.SelectionParameters;
import app.text.CueGroup;
import app.util.ListenerSet;
import app.video.VideoSize;

public final class CuesEvent
    implements ListenerSet.Event, ListenerList.Event {
  
  public final int kind;
  public final Object payload;

  /**
   * The event time is not kept, and kind 1 routes the size to onVideoSizeChanged.
   */
  public CuesEvent(AnalyticsListener.EventTime eventTime, VideoSize size) {
    kind = 1;
    payload = size;
  }

  public CuesEvent(Object payload, int kind) {
    this.payload = payload;
    this.kind = kind;
  }
  
  @Override
  public void invoke(Object listener) {
    switch (kind) {
      case 0: {
        Player.Listener l = (Player.Listener)listener;
        SelectionParameters parameters = (SelectionParameters)payload;

        l.onSelectionParametersChanged(parameters);
        return;
      }

      case 1: {
        AnalyticsListener l = (AnalyticsListener)listener;
        VideoSize size = (VideoSize)payload;

        l.onVideoSizeChanged(size);
        int width = size.width;
        return;
      }

      // Covers every kind except 0 and 1.
      default: {
        CorePlayer.Listener l = (CorePlayer.Listener)listener;
        CueGroup cues = (CueGroup)payload;

        l.onCues(cues);
        return;
      }
    }
  }
}
