// Stand-in for an internal class of a library used by the Moloco SDK (Ktor client plugins) under its
// minified name; the app's merged lambda classes name it only in branches that objects of the SDK reach.
package Lc;

public final class g_2 {
    private g_2() {
    }

    public static final class a_2 {
        private a_2() {
        }
    }
}
