// Stand-in for a minified internal class of a library (Ktor client / kotlinx.coroutines) as R8 renamed it in the
// app; the renamed class is not served. The app's merged lambda classes name it only in branches that objects of it
// reach; none exists here.
package Vd;

public final class C_2 {
    public int a;

    public C_2(int a) {
        this.a = a;
    }
}
