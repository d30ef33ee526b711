// Stand-in for an ExoPlayer player/analytics internal under the name the app's merged lambda classes use; the
// renamed class is not served and no object of it exists here.
package stats;

public final class PlaybackCounters {
    private PlaybackCounters() {
    }
}
