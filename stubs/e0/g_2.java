// Stand-in for an internal class of Jetpack Compose (the fill draw style) under its minified name; the
// app's merged lambda classes name it only in a branch that Compose objects reach.
package e0;

public final class g_2 {
    public static final g_2 a = new g_2();

    private g_2() {
    }
}
