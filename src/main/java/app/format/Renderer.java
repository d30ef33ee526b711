/*
 * Sets the contract for a component that takes samples from a SampleStream and renders them as
 * render is called with positions. It goes through enable, start, stop, disable and reset, can
 * swap to a new stream, and takes render messages through RenderSink.
 */
package app.format;

public interface Renderer extends RenderMessage.RenderSink {
  interface Listener {
    void onStarted();
    void onStopped();
  }
  
  app.stream.SampleStream getStream();
  int getState();
  int getTrackType();
  
  boolean isReady();
  boolean isEnded();
  boolean isLive();
  boolean isStarted();
  
  String getName();
  app.util.MediaClock getMediaClock();
  FormatInfo getFormat();
  
  /**
   * Enabling takes the formats, the stream and position values at once, and can throw
   * PlaybackException.
   */
  void enable(Flag configuration,Format[] formats,app.stream.SampleStream stream,long positionUs,boolean joining,boolean mayRender,long startPositionUs,long offsetUs) throws PlaybackException;
  void replaceStream(Format[] formats,app.stream.SampleStream stream,long startPositionUs,long offsetUs);
  void start();
  void stop();
  void prepare();
  void disable();
  void reset();
  void render(long positionUs,long elapsedRealtimeUs);
  /**
   * The default does nothing, so a renderer ignores speed changes unless it overrides this.
   */
  default void setPlaybackSpeed(float speed,float targetSpeed) throws PlaybackException {}
  void resetPosition(long positionUs) throws PlaybackException;
  void handleMessage(int index,app.analytics.SessionId sessionId);
  void flush();
  long getReadPositionUs();
}
