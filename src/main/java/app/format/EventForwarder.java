/*
 * Forwards callbacks from several sources by casting payload to what each needs. Only invoke uses
 * kind: kind 1 sends playback parameters from a PlaybackState to a CorePlayer.Listener, and every
 * other kind sends decoder counters to an EngineAnalyticsListener. The completion, toggle and
 * message callbacks ignore kind and use payload as an AdSession, PanelState or BridgeHandler
 * respectively.
 */
package app.format;

import ads.ui.ActionMessage;
import ads.ui.AdCallbacks;
import ads.ui.AdSession;
import ads.ui.Message;
import ads.ui.MessageChannel;
import ads.ui.Reply;
import app.bridge.BridgeHandler;
import app.common.CorePlayer;
import app.common.util.ListenerList;
import app.engine.DecoderCounters;
import app.engine.EngineImpl;
import app.engine.PlaybackState;
import app.engine.analytics.EngineAnalyticsListener;
import app.panel.PanelState;
import app.toggle.ToggleCallback;

public final class EventForwarder implements ListenerList.Event, AdCallbacks.Callback,
    ToggleCallback, MessageChannel.Receiver {

  public final int kind;
  public final Object payload;

  /**
   * The event time is not kept, and kind 2 reaches the default branch of invoke.
   */
  public EventForwarder(EngineAnalyticsListener.EventTime eventTime, DecoderCounters counters) {
    kind = 2;
    payload = counters;
  }

  public EventForwarder(Object payload, int kind) {
    this.kind = kind;
    this.payload = payload;
  }

  @Override
  public void onCompleted() {
    AdSession s = (AdSession) payload;
    String slotId = s.params.slotId;
    s.listener.onClosed();
  }

  @Override
  public void onToggled(boolean enabled) {
    // Turning the toggle off does nothing, and turning it on reapplies the panel's target.
    if (enabled) {
      PanelState l = (PanelState) payload;
      l.apply(l.target);
    }
  }

  @Override
  public void onMessage(Message message, Reply reply) {
    BridgeHandler l = (BridgeHandler) payload;
    // The incoming message must be an ActionMessage, or the cast fails.
    l.handle((ActionMessage)message, reply);
  }

  @Override
  public void invoke(Object listener) {
    switch (kind) {
      case 1: {
        CorePlayer.Listener l = (CorePlayer.Listener)listener;
        int count = EngineImpl.instanceCount;
        PlaybackState s = (PlaybackState)payload;

        l.onPlaybackParametersChanged(s.playbackParameters);
        return;
      }
      // Covers kind 2 and every other kind except 1.
      default: {
        EngineAnalyticsListener l = (EngineAnalyticsListener)listener;
        DecoderCounters counters = (DecoderCounters)payload;

        l.onDecoderEnabled(counters);
        return;
      }
    }
  }
}
