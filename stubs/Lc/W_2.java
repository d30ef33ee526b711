// Stand-in for a minified internal class of a library (Ktor client / kotlinx.coroutines) as R8 renamed it in the
// app; the renamed class is not served. The app's merged lambda classes name it only in branches that objects of it
// reach; none exists here.
package Lc;

public final class W_2 {
    private W_2() {
    }
    public V_2 a;
    public S_2 b;
    public T_2 c;
    public Object e;
    public int f;
}
