// Stand-in for a minified internal class of a library (Ktor client / kotlinx.coroutines) as R8 renamed it in the
// app; the renamed class is not served. The app's merged lambda classes name it only in branches that objects of it
// reach; none exists here.
package Lc;

public final class T_2 {
    public final kotlin.jvm.functions.Function2<?, ?, ?> a;

    public T_2(kotlin.jvm.functions.Function2<?, ?, ?> a) {
        this.a = a;
    }
}
