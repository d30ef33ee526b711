// Stand-in for an ExoPlayer player/analytics internal under the name the app's merged lambda classes use; the
// renamed class is not served and no object of it exists here.
package app.callbacks3;

public final class PlayerState {
    public final boolean playing = false;
    public final int state = 0;

    private PlayerState() {
    }
}
