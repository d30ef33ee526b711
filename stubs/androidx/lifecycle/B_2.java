// Stand-in for a minified internal class of androidx.lifecycle as R8 renamed it in the app; the renamed
// class is not served. The app's merged lambda classes name it only in branches that objects of it reach; none exists here.
package androidx.lifecycle;

public final class B_2 {
    private B_2() {
    }
    public int a;
    public int b;
    public boolean c;
    public boolean d;
    public final Registry f = null;

    public static final class Registry {
        private Registry() {
        }

        public void f(k_2.a_2 event) {
            throw new UnsupportedOperationException("androidx.lifecycle internal");
        }
    }
}
