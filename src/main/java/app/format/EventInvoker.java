/*
 * Delivers a play-when-ready notification, chosen by kind, to the listener passed to invoke. Kind
 * 0 reads a PlaybackInfo. Any other kind reads a PlaybackState.
 */
package app.format;

import app.common.CorePlayer;
import app.common.util.ListenerList;
import app.engine.EngineImpl;
import app.engine.PlaybackState;
import app.util.ListenerSet;

public final class EventInvoker implements ListenerSet.Event, ListenerList.Event {

  public final Object source;
  public final int kind;

  public EventInvoker(Object source, int kind) {
    this.kind = kind;
    this.source = source;
  }

  @Override
  public void invoke(Object listener) {
    switch (kind) {
      case 0: {
        Player.Listener l = (Player.Listener) listener;
        PlaybackInfo s = (PlaybackInfo)source;

        // Kind 0 reports the play-when-ready flag and the playback state together in one call.
        l.onPlayerStateChanged(s.playWhenReady, s.playbackState);
        return;
      }
      default: {
        CorePlayer.Listener l = (CorePlayer.Listener)listener;
        PlaybackState s = (PlaybackState) source;

        int count = EngineImpl.instanceCount;
        boolean playWhenReady = s.playWhenReady;
        int reason = s.playWhenReadyReason;
        // Other kinds report the play-when-ready flag with its reason, both read from the state at
        // dispatch time.
        l.onPlayWhenReadyChanged(playWhenReady, reason);
        return;
      }
    }
  }
}
