// Stand-in for an ExoPlayer player/analytics internal under the name the app's merged lambda classes use; the
// renamed class is not served and no object of it exists here.
package media;

public final class PlayerControl {
    private PlayerControl() {
    }

    public interface MediaPlayerListener {
        void onPlaybackStateChanged(int state);

        void onPlayerStateChanged(boolean playing, int state);
    }
}
