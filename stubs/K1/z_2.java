// Stand-in for a minified internal class of Firebase / ExoPlayer as R8 renamed it in the app; the renamed class is
// not served. The app's merged lambda classes name it only in branches that objects of it reach; none exists here.
package K1;

public final class z_2 {
    private z_2() {
    }
    /** The player listener. */
    public interface c_2 {
        default void onPlayerErrorChanged(Object error) {
        }

        default void onPlayerError(Object error) {
        }
    }
}
