// Stand-in for a minified internal class of a library (Ktor client / kotlinx.coroutines) as R8 renamed it in the
// app; the renamed class is not served. The app's merged lambda classes name it only in branches that objects of it
// reach; none exists here.
package Qd;

public final class S0_2 {
    private S0_2() {
    }
    public void f(Object value) {
        throw new UnsupportedOperationException("library internal");
    }
}
