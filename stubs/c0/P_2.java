// Stand-in for an internal class of Jetpack Compose (an image bitmap) under its minified name; the app's
// merged lambda classes name it only in a branch that Compose objects reach. Compose is not used here.
package c0;

public final class P_2 {
    public final int width = 0;
    public final int height = 0;

    private P_2() {
    }
}
