// Stand-in for a minified internal class of Firebase / ExoPlayer as R8 renamed it in the app; the renamed class is
// not served. The app's merged lambda classes name it only in branches that objects of it reach; none exists here.
package T1;

public final class a0_2 {
    private a0_2() {
    }
    public Object f;
}
