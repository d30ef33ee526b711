/*
 * Adapts a single owner object to several callback interfaces. Each method casts owner, and
 * sometimes the listener or result too, to the type that callback needs, so owner must match
 * whichever interface a caller uses. Completion closes an ad session, and clicks go to a countdown
 * timer. Listener-set iterations are delivered as one Player.Events batch, task success runs a
 * static step before notifying, and playing-state changes are reported from a PlaybackState.
 */
package app.format;

import android.view.View;

import com.google.android.gms.tasks.OnSuccessListener;

import ads.ui.AdBanner;
import ads.ui.AdCallbacks;
import ads.ui.AdClickHandler;
import ads.ui.AdContent;
import ads.ui.AdSession;
import app.common.CorePlayer;
import app.common.util.ListenerList;
import app.engine.EngineImpl;
import app.engine.PlaybackState;
import app.util.FlagSet;
import app.util.ListenerSet;

public final class ChangeListener implements ListenerSet.IterationFinishedEvent, ListenerList.Event,
    com.google.firebase.storage.s_2.a_2, AdClickHandler.Listener, AdCallbacks.Callback {

  public final Object owner;

  public ChangeListener(Object owner) {
    this.owner = owner;
  }

  @Override
  public void onCompleted() {
    AdSession s = (AdSession) owner;
    String slotId = s.params.slotId;
    // Completion notifies the session's listener that the ad closed.
    s.listener.onClosed();
  }

  @Override
  public void onClick(AdBanner banner, int position, AdContent content, View view) {
    ads.ui.CountdownTimer s = (ads.ui.CountdownTimer) owner;

    // A null owner makes clicks a no-op.
    if(s!=null) {
      s.handleClick(banner, position, content, view);
    }
  }

  @Override
  public void onIterationFinished(Object listener, FlagSet flags) {
    Player.Listener l = (Player.Listener)listener;
    PlayerImpl player = (PlayerImpl)owner;

    // Wraps the collected flags so the listener receives every event of one iteration in a single
    // onEvents call.
    Player.Events events = new Player.Events(flags);
    l.onEvents(events);
  }

  @Override
  public void c(Object listener, Object result) {
    OnSuccessListener l = (OnSuccessListener)listener;
    com.google.firebase.storage.o_2.a_2 snapshot = (com.google.firebase.storage.o_2.a_2) result;
    com.google.firebase.storage.o_2 task = (com.google.firebase.storage.o_2) owner;

    // The static call on the task runs before the success listener gets the snapshot.
    com.google.firebase.storage.p_2.c.a(task);
    l.onSuccess(snapshot);
  }

  @Override
  public void invoke(Object listener) {
    CorePlayer.Listener l = (CorePlayer.Listener)listener;
    PlaybackState s = (PlaybackState) owner;

    int count = EngineImpl.instanceCount;
    // The value sent is read from the playback state at dispatch time, not captured when the event
    // was created.
    boolean playing = s.isPlaying();
    l.onIsPlayingChanged(playing);
  }
}
