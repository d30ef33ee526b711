// Stand-in for a minified internal class of Firebase / ExoPlayer as R8 renamed it in the app; the renamed class is
// not served. The app's merged lambda classes name it only in branches that objects of it reach; none exists here.
package ya;

public final class a_2 {
    private a_2() {
    }
    public interface a_3<T> {
        void d(ya.b_2<T> provider);
    }
}
