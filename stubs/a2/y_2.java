// Stand-in for a minified internal class of Firebase / ExoPlayer as R8 renamed it in the app; the renamed class is
// not served. The app's merged lambda classes name it only in branches that objects of it reach; none exists here.
package a2;

public final class y_2 {
    private y_2() {
    }
    public interface f_2<T> {
        int b(T key);
    }

    public static Object b(Object owner) {
        throw new UnsupportedOperationException("library internal");
    }
}
