// Stand-in for an internal class of Jetpack Compose (a draw scope) under its minified name; the app's
// merged lambda classes name it only in a branch that Compose objects reach. Compose is not used here.
package e0;

public interface e_2 {
    long k();

    void x(c0.P_2 image, long topLeft, Object style);
}
