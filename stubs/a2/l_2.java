// Stand-in for a minified internal class of Firebase / ExoPlayer as R8 renamed it in the app; the renamed class is
// not served. The app's merged lambda classes name it only in branches that objects of it reach; none exists here.
package a2;

public final class l_2 {
    private l_2() {
    }
    public Object b;

    public boolean c(Object owner, boolean flag) {
        throw new UnsupportedOperationException("library internal");
    }
}
