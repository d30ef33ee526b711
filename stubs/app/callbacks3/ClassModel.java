// Stand-in for an ExoPlayer player/analytics internal under the name the app's merged lambda classes use; the
// renamed class is not served and no object of it exists here.
package app.callbacks3;

public final class ClassModel {
    /** Read by the merged lambdas before they touch the player (class-init marker). */
    public static final int DEFAULT_FLAG = 0;

    private ClassModel() {
    }
}
