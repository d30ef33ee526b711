// Stand-in for a minified internal class of Firebase / ExoPlayer as R8 renamed it in the app; the renamed class is
// not served. The app's merged lambda classes name it only in branches that objects of it reach; none exists here.
package N1;

public final class n_2 {
    private n_2() {
    }
    /** A listener event. */
    public interface a_2<T> {
        void invoke(T listener);
    }
}
