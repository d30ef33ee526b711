// Stand-in for an ExoPlayer analytics/listener internal under the name the app's merged lambda classes use; the
// renamed class is not served and no object of it exists here.
package analytics;

public final class EventCollector {
    public final events.ListenerRegistry listeners = null;

    private EventCollector() {
    }

    public Object createEventInfo() {
        throw new UnsupportedOperationException("library internal");
    }

    public void sendEvent(Object eventInfo, int eventFlag, Object event) {
        throw new UnsupportedOperationException("library internal");
    }
}
