// Stand-in for a minified internal class of a library (Ktor client / kotlinx.coroutines) as R8 renamed it in the
// app; the renamed class is not served. The app's merged lambda classes name it only in branches that objects of it
// reach; none exists here.
package Lc;

public final class V_2 {
    public V_2() {
    }
}
