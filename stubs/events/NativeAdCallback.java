// Stand-in for an ExoPlayer player/analytics internal under the name the app's merged lambda classes use; the
// renamed class is not served and no object of it exists here.
package events;

public final class NativeAdCallback {
    private NativeAdCallback() {
    }

    /** A listener event. */
    public interface Event {
        void invoke(Object listener);
    }
}
