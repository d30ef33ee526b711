// Stand-in for a minified internal class of Firebase / ExoPlayer as R8 renamed it in the app; the renamed class is
// not served. The app's merged lambda classes name it only in branches that objects of it reach; none exists here.
package ya;

public interface b_2<T> {
    T get();
}
