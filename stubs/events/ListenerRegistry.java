// Stand-in for an ExoPlayer analytics/listener internal under the name the app's merged lambda classes use; the
// renamed class is not served and no object of it exists here.
package events;

public final class ListenerRegistry {
    public final java.util.concurrent.CopyOnWriteArraySet<Entry> entries = new java.util.concurrent.CopyOnWriteArraySet<>();
    public final FinishHandler handler = null;
    public boolean released;

    private ListenerRegistry() {
    }

    public interface FinishHandler {
        void onFinished(Object listener, Object flags);
    }

    public interface FlagsBuilder {
        Object build();
    }

    public static final class Entry {
        public final Object listener = null;
        public final FlagsBuilder flagsBuilder = null;
        public boolean released;
        public boolean needsFinish;

        private Entry() {
        }
    }
}
