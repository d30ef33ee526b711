// Stand-in for a minified internal class of Firebase / ExoPlayer as R8 renamed it in the app; the renamed class is
// not served. The app's merged lambda classes name it only in branches that objects of it reach; none exists here.
package T1;

public final class C_2 {
    private C_2() {
    }
    public static final Object f0 = null;
}
