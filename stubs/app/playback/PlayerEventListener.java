// Stand-in for an ExoPlayer player/analytics internal under the name the app's merged lambda classes use; the
// renamed class is not served and no object of it exists here.
package app.playback;

// (The library copy src/main/java/app/playback/PlayerEventListener.java stays out of the build; this stand-in
// holds only what the app's merged lambda classes name. Remove it if that copy ever comes in.)
public interface PlayerEventListener {
    void onCountersUpdated(stats.PlaybackCounters counters);

    final class PositionInfo {
        private PositionInfo() {
        }
    }
}
